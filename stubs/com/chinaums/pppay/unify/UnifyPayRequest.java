/* Stand-in for ChinaUMS's UnifyPayRequest: the pay channel ("01" WeChat) and its pay data. */
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
