/*
 * Plain holder for the payment reply fields that WxPayParser.parse fills.
 */
package sdk.impl.wx;

public class WxPayOrderObject
{
    public boolean isSuccess;
    public String  msg;
    public String  mchid;
    public String  nonce_str;
    public String  resultcode;
    public String  prepayid;
}
