// Stand-in for the drone SDK: the tags given to the remote controller's custom buttons.
package dji.common.remotecontroller;

/**
 * 送信機のカスタムボタン C1, C2 のタグ。
 */
public class CustomButtonTags {

    private final short c1ButtonTag;
    private final short c2ButtonTag;

    private CustomButtonTags(short c1ButtonTag, short c2ButtonTag) {
        this.c1ButtonTag = c1ButtonTag;
        this.c2ButtonTag = c2ButtonTag;
    }

    public short getC1ButtonTag() {
        return this.c1ButtonTag;
    }

    public short getC2ButtonTag() {
        return this.c2ButtonTag;
    }

    /**
     * タグを組み立てる。
     */
    public static final class Builder {

        private short c1ButtonTag;
        private short c2ButtonTag;

        public Builder c1ButtonTag(short tag) {
            this.c1ButtonTag = tag;
            return this;
        }

        public Builder c2ButtonTag(short tag) {
            this.c2ButtonTag = tag;
            return this;
        }

        public CustomButtonTags build() {
            return new CustomButtonTags(this.c1ButtonTag, this.c2ButtonTag);
        }
    }
}
