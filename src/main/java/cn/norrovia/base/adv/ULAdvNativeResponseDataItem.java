/*
 * One native ad of an ad network's response. The network's adapter, outside this project, hands it
 * in with the ad's data.
 */
package cn.norrovia.base.adv;

public abstract class ULAdvNativeResponseDataItem {
    /**
     * Reports a click on this ad to its network.
     */
    public abstract void onClick();
}
