// Stand-in for the drone SDK: a key naming one value or action of a component.
package dji.keysdk;

/**
 * 値やアクションのキー。部品 (クラス) と名前が同じなら等しい。
 */
public abstract class DJIKey {

    private final String paramKey;

    protected DJIKey(String paramKey) {
        this.paramKey = paramKey;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((DJIKey) o).paramKey.equals(this.paramKey);
    }

    @Override
    public int hashCode() {
        return getClass().hashCode() * 31 + this.paramKey.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "." + this.paramKey;
    }
}
