/*
 * Sends signed merchant requests (cancel, refund, redemption, the MelonCutting request, scheduled
 * debits, ending a debit agreement, and a result-list query) to endpoints read from the fvendorv18
 * properties. Every call follows the same order: check input formats and throw
 * ParamFormatException if one is bad, look up the URL, build a query string, sign it with SignMsg,
 * append the signature, send it with GetURL, then judge the reply. The methods rely on the
 * inherited fields lastResult and lastErrMsg. lastResult first holds the signature and then the
 * server reply, so the steps must run in this order. Each method returns a boolean, and callers
 * read the reply or the error from those two fields.
 */
package com.calderio.fvendorv18;

import com.CaldeRio.exception.ParamFormatException;
import com.CaldeRio.security.Crypt;
import com.ws.string.StringHelper;

public class NetTran extends Crypt {
    /**
     * Fixed version string that CurrVer returns.
     */
    private static final String strCurrVer = "1.8.0";
    /**
     * Properties name passed to getProperties. Each method reads its endpoint URL from it under
     * its own key.
     */
    private static final String PROPFILE = "fvendorv18";

    public String CurrVer() {
        return strCurrVer;
    }

    /** 交易撤销交易 */
    public boolean Cancel(String GneteDate, String MerId, String OrderNo,
            String PayNo, String SystemSSN, String IdType, String IdNo,
            String UserName, String Reserved, String KeyFile, String PassWord)
            throws ParamFormatException {

        // Validation runs before any lookup or signing, so a bad date throws without touching
        // lastResult or lastErrMsg.
        if (!StringHelper.isDate(GneteDate, 8)) {
            throw new ParamFormatException("GneteDate=" + GneteDate
                    + ":银联网络系统时间应当是8位日期格式yyyyMMdd");
        }

        // An empty CancelUrl value ends the call with false and error -00008 rather than an
        // exception.
        String strURL = getProperties("CancelUrl", PROPFILE);
        if (strURL.length() < 1) {
            lastErrMsg = "Error Number:-00008, Error Description: "
                    + "CANCEL_GETURL_NULL（获取目标服务器URL失败）";
            return false;
        }

        // Fields are joined by plain concatenation in a fixed order, and values go in exactly as
        // passed. This order is the text that gets signed.
        String strAugs = "GneteDate=" + GneteDate + "&MerId=" + MerId
                + "&OrderNo=" + OrderNo + "&PayNo=" + PayNo + "&SystemSSN="
                + SystemSSN + "&IdType=" + IdType + "&IdNo=" + IdNo
                + "&UserName=" + UserName + "&Reserved=" + Reserved;
        // On success the signature is read from lastResult. On failure the method returns false
        // and leaves whatever SignMsg set.
        if (!SignMsg(strAugs, KeyFile, PassWord))
            return false;
        // The signature is appended as the last field after signing, so it covers every other
        // field but not itself.
        strAugs += "&SignMsg=" + lastResult;
        // Clearing lastResult here means the check after GetURL reads only what GetURL leaves
        // there, not the signature.
        lastResult = "";

        if (!GetURL(strURL, strAugs))
            return false;
        // Only a reply of exactly "0" succeeds. A reply such as "00" or "0 " falls through to the
        // failure branch.
        if (lastResult.equals("0")) {
            lastResult = "0";
            lastErrMsg = "";
            return true;
        }
        // On rejection, lastErrMsg joins the server reply, an HTML line break, and the full
        // request URL including the signature. lastResult is then emptied, so callers must read
        // lastErrMsg.
        lastErrMsg = lastResult + "<br>\nsend param is:" + strURL + "?"
                + strAugs;
        lastResult = "";
        return false;
    }

    /** 交易退款交易接口 */
    public boolean refund(String GneteDate, String MerId, String OrderNo,
            String PayNo, String SystemSSN, String ReturnAmount, String IdType,
            String IdNo, String UserName, String Reserved, String KeyFile,
            String PassWord) throws ParamFormatException {
        // Follows the same flow as Cancel. No format check is applied to ReturnAmount.
        if (!StringHelper.isDate(GneteDate, 8)) {
            throw new ParamFormatException("GneteDate=" + GneteDate
                    + ":银联网络系统时间应当是8位日期格式yyyyMMdd");
        }

        // The endpoint comes from the RefundUrl key.
        String strURL = getProperties("RefundUrl", PROPFILE);
        if (strURL.length() < 1) {
            lastErrMsg = "Error Number:-00008, Error Description: "
                    + "CANCEL_GETURL_NULL（获取目标服务器URL失败）";
            return false;
        }

        // ReturnAmount sits between SystemSSN and IdType, and that position is part of the signed
        // text.
        String strAugs = "GneteDate=" + GneteDate + "&MerId=" + MerId
                + "&OrderNo=" + OrderNo + "&PayNo=" + PayNo + "&SystemSSN="
                + SystemSSN + "&ReturnAmount=" + ReturnAmount + "&IdType="
                + IdType + "&IdNo=" + IdNo + "&UserName=" + UserName
                + "&Reserved=" + Reserved;
        if (!SignMsg(strAugs, KeyFile, PassWord))
            return false;
        strAugs += "&SignMsg=" + lastResult;
        lastResult = "";

        if (!GetURL(strURL, strAugs))
            return false;
        // Success again requires the exact reply "0".
        if (lastResult.equals("0")) {
            lastResult = "0";
            lastErrMsg = "";
            return true;
        }
        lastErrMsg = lastResult + "<br>\nsend param is:" + strURL + "?"
                + strAugs;
        lastResult = "";
        return false;
    }

    /**
     * 赎回接口
     * 
     * @throws ParamFormatException
     */
    public boolean BuyOut(String MerId, String OrderNo, String OrderAmount,
            String CurrCode, String CardNo, String IdType, String IdNo,
            String UserName, String MerTimeStamp, String Reserved,
            String KeyFile, String PassWord) throws ParamFormatException {
        // The amount and timestamp checks both run before the URL lookup. The first one that fails
        // throws.
        if (!StringHelper.isMoney(OrderAmount)) {
            throw new ParamFormatException("OrderAmount=" + OrderAmount
                    + ": 赎回金额（格式：元.角分）");
        }
        // Unlike the other date checks, this isDate call passes no length argument.
        if (!StringHelper.isDate(MerTimeStamp)) {
            throw new ParamFormatException("MerTimeStamp=" + MerTimeStamp
                    + ": 交易时间戳不是有效日期");
        }

        // The endpoint comes from the BuyOutUrl key.
        String strURL = getProperties("BuyOutUrl", PROPFILE);
        if (strURL.length() < 1) {
            lastErrMsg = "Error Number:-00008, Error Description: "
                    + "BUYOUT_GETURL_NULL（获取目标服务器URL失败）";
            return false;
        }

        String strAugs = "MerId=" + MerId + "&OrderNo=" + OrderNo
                + "&OrderAmount=" + OrderAmount + "&CurrCode=" + CurrCode
                + "&CardNo=" + CardNo + "&IdType=" + IdType + "&IdNo=" + IdNo
                + "&UserName=" + UserName + "&MerTimeStamp=" + MerTimeStamp
                + "&Reserved=" + Reserved;
        if (!SignMsg(strAugs, KeyFile, PassWord))
            return false;
        strAugs += "&SignMsg=" + lastResult;
        lastResult = "";

        if (!GetURL(strURL, strAugs))
            return false;
        // Any reply starting with "0" counts as success. An 8-character reply such as "0A123456"
        // is cut from index 2 to "123456". Any other success reply, such as "0" or "0OK", becomes
        // just "0".
        if (lastResult.startsWith("0")) {
            if (lastResult.length() == 8) {
                lastResult = lastResult.substring(2, lastResult.length());
            } else
                lastResult = "0";
            lastErrMsg = "";
            return true;
        }
        lastErrMsg = lastResult + "<br>\nsend param is:" + strURL + "?"
                + strAugs;
        lastResult = "";
        return false;
    }

    /**
     * @throws ParamFormatException
     */
    public boolean MelonCutting(String MerId, String OrderNo,
            String OrderAmount, String CurrCode, String CardNo, String IdType,
            String IdNo, String UserName, String MerTimeStamp, String Reserved,
            String KeyFile, String PassWord) throws ParamFormatException {
        // Same flow as BuyOut, with the same amount check.
        if (!StringHelper.isMoney(OrderAmount)) {
            throw new ParamFormatException("OrderAmount=" + OrderAmount
                    + ": 赎回金额（格式：元.角分）");
        }
        // The timestamp is checked with length argument 19, where BuyOut passes no length.
        if (!StringHelper.isDate(MerTimeStamp, 19)) {
            throw new ParamFormatException("MerTimeStamp=" + MerTimeStamp
                    + ": 交易时间戳不是有效日期");
        }

        // The endpoint comes from the MelonCuttingUrl key.
        String strURL = getProperties("MelonCuttingUrl", PROPFILE);
        if (strURL.length() < 1) {
            lastErrMsg = "Error Number:-00008, Error Description: "
                    + "MELONCUTTING_GETURL_NULL（获取目标服务器URL失败）";
            return false;
        }

        String strAugs = "MerId=" + MerId + "&OrderNo=" + OrderNo
                + "&OrderAmount=" + OrderAmount + "&CurrCode=" + CurrCode
                + "&CardNo=" + CardNo + "&IdType=" + IdType + "&IdNo=" + IdNo
                + "&UserName=" + UserName + "&MerTimeStamp=" + MerTimeStamp
                + "&Reserved=" + Reserved;
        if (!SignMsg(strAugs, KeyFile, PassWord))
            return false;
        strAugs += "&SignMsg=" + lastResult;
        lastResult = "";

        if (!GetURL(strURL, strAugs))
            return false;
        // Same success rule as BuyOut: an 8-character reply keeps its last six characters, and any
        // other reply starting with "0" becomes "0".
        if (lastResult.startsWith("0")) {
            if (lastResult.length() == 8) {
                lastResult = lastResult.substring(2, lastResult.length());
            } else
                lastResult = "0";
            lastErrMsg = "";
            return true;
        }
        lastErrMsg = lastResult + "<br>\nsend param is:" + strURL + "?"
                + strAugs;
        lastResult = "";
        return false;
    }

    /** 定期定额批量扣款接口 */
    public boolean BatchDraw(String MerId, String OrderNo, String SignNo,
            String SignDate, String OrderAmount, String CurrCode,
            String CardNo, String IdType, String IdNo, String UserName,
            String VerSignType, String MerTimeStamp, String Reserved,
            String KeyFile, String PassWord) throws ParamFormatException {
        // Three checks run in order: amount, then SignDate as an 8-digit date, then MerTimeStamp.
        // The first failure throws.
        if (!StringHelper.isMoney(OrderAmount)) {
            throw new ParamFormatException("OrderAmount=" + OrderAmount
                    + ": 托收金额（格式：元.角分）");
        }
        if (!StringHelper.isDate(SignDate, 8)) {
            throw new ParamFormatException("SignDate=" + SignDate
                    + ": 原签约日期（格式：yyyyMMdd）");
        }
        if (!StringHelper.isDate(MerTimeStamp)) {
            throw new ParamFormatException("MerTimeStamp=" + MerTimeStamp
                    + ": 交易时间戳不是有效日期");
        }

        // The endpoint comes from the BatchDrawUrl key.
        String strURL = getProperties("BatchDrawUrl", PROPFILE);
        if (strURL.length() < 1) {
            lastErrMsg = "Error Number:-00008, Error Description: "
                    + "BATCHDRAW_GETURL_NULL（获取目标服务器URL失败）";
            return false;
        }

        // Adds the original agreement's SignNo and SignDate, plus VerSignType, to the fields used
        // by BuyOut.
        String strAugs = "MerId=" + MerId + "&OrderNo=" + OrderNo + "&SignNo="
                + SignNo + "&SignDate=" + SignDate + "&OrderAmount="
                + OrderAmount + "&CurrCode=" + CurrCode + "&CardNo=" + CardNo
                + "&IdType=" + IdType + "&IdNo=" + IdNo + "&UserName="
                + UserName + "&VerSignType=" + VerSignType + "&MerTimeStamp="
                + MerTimeStamp + "&Reserved=" + Reserved;
        if (!SignMsg(strAugs, KeyFile, PassWord))
            return false;
        strAugs += "&SignMsg=" + lastResult;
        lastResult = "";
        if (!GetURL(strURL, strAugs))
            return false;

        // Same success rule as BuyOut. For example, "00987654" leaves "987654" in lastResult.
        if (lastResult.startsWith("0")) {
            if (lastResult.length() == 8)
                lastResult = lastResult.substring(2, lastResult.length());
            else
                lastResult = "0";
            lastErrMsg = "";
            return true;
        }
        lastErrMsg = lastResult + "<br>\nsend param is:" + strURL + "?"
                + strAugs;
        lastResult = "";
        return false;
    }
    
    /** 终止签约批量扣款接口 */
    public boolean EndBatchDrawSign(String MerId, String SignNo,
            String SignDate, String CardNo, String IdType, String IdNo,
            String UserName, String Reserved,
            String KeyFile, String PassWord) throws ParamFormatException {

        // SignDate is the only validated input, since this request carries no amount or timestamp.
        if (!StringHelper.isDate(SignDate, 8)) {
            throw new ParamFormatException("SignDate=" + SignDate
                    + ": 原签约日期（格式：yyyyMMdd）");
        }


        // The endpoint comes from the EndBatchDrawSignUrl key.
        String strURL = getProperties("EndBatchDrawSignUrl", PROPFILE);
        if (strURL.length() < 1) {
            lastErrMsg = "Error Number:-00008, Error Description: "
                    + "BATCHDRAW_GETURL_NULL（获取目标服务器URL失败）";
            return false;
        }

        // The query has no OrderNo, amount or timestamp. The agreement is identified by SignNo and
        // SignDate together with the card and holder fields.
        String strAugs = "MerId=" + MerId + "&SignNo="
                + SignNo + "&SignDate=" + SignDate + "&CardNo=" + CardNo
                + "&IdType=" + IdType + "&IdNo=" + IdNo + "&UserName="
                + UserName + "&Reserved=" + Reserved;
        if (!SignMsg(strAugs, KeyFile, PassWord))
            return false;
        strAugs += "&SignMsg=" + lastResult;
        lastResult = "";
        if (!GetURL(strURL, strAugs))
            return false;

        // Same success rule as BuyOut, so an 8-character reply keeps its last six characters.
        if (lastResult.startsWith("0")) {
            if (lastResult.length() == 8)
                lastResult = lastResult.substring(2, lastResult.length());
            else
                lastResult = "0";
            lastErrMsg = "";
            return true;
        }
        lastErrMsg = lastResult + "<br>\nsend param is:" + strURL + "?"
                + strAugs;
        lastResult = "";
        return false;
    }

    /** 对账获取交易结果列表接口 */
    public boolean GetResult(String MerId, String TranType, String TranStatus,
            String BeginTime, String EndTime, String OrderNo, String KeyFile,
            String PassWord) throws ParamFormatException {
        // Each time bound is validated on its own. Nothing checks that BeginTime comes before
        // EndTime.
        if (!StringHelper.isDate(BeginTime)) {
            throw new ParamFormatException("BeginTime=" + BeginTime
                    + ": 开始时间不是有效日期");
        }
        if (!StringHelper.isDate(EndTime)) {
            throw new ParamFormatException("EndTime=" + EndTime
                    + ": 结束时间不是有效日期");
        }

        // The endpoint comes from the GetResultUrl key.
        String strURL = getProperties("GetResultUrl", PROPFILE);
        if (strURL.length() < 1) {
            lastErrMsg = "Error Number:-00008, Error Description: "
                    + "GETRESULT_GETURL_NULL（获取目标服务器URL失败）";
            return false;
        }

        // This query has no Reserved field and ends with OrderNo before the signature.
        String strAugs = "MerId=" + MerId + "&TranType=" + TranType
                + "&TranStatus=" + TranStatus + "&BeginTime=" + BeginTime
                + "&EndTime=" + EndTime + "&OrderNo=" + OrderNo;
        if (!SignMsg(strAugs, KeyFile, PassWord))
            return false;
        strAugs += "&SignMsg=" + lastResult;
        lastResult = "";

        if (!GetURL(strURL, strAugs))
            return false;
        // Success here means the reply contains a line feed. lastResult keeps the whole multi-line
        // reply for the caller to parse, while a single-line reply counts as failure.
        if (lastResult.indexOf("\n") != -1) {
            lastErrMsg = "";
            return true;
        }

        // On failure, lastErrMsg gets the reply plus the request URL, and lastResult is cleared,
        // as in the other methods.
        lastErrMsg = lastResult + "<br>\nsend param is:" + strURL + "?"
                + strAugs;
        lastResult = "";
        return false;
    }

    public static void main(String[] args) {

    }
}
