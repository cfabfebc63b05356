// Stand-in for the drone SDK: a status message of a logic (its kind, title and description).
package dji.internal.logics;

import java.util.Objects;

/**
 * 状態判定の結果。
 */
public class Message {

    private final Type type;
    private final String title;
    private final String description;

    public Message(Type type, String title, String description) {
        this.type = type;
        this.title = title;
        this.description = description;
    }

    public Type getType() {
        return this.type;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Whether this message has the given kind, title and description.
     */
    public boolean equals(Type type, String title, String description) {
        return this.type == type && Objects.equals(this.title, title) && Objects.equals(this.description, description);
    }

    /**
     * 状態の種類。
     */
    public enum Type {
        GOOD, WARNING, ERROR, OFFLINE
    }
}
