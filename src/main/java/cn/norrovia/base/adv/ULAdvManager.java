package cn.norrovia.base.adv;

public class ULAdvManager {
    /**
     * The ad types that a native ad can be rendered as.
     */
    public enum typeExp {
        inter,
        banner
    }
}
