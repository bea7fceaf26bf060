/*
 * Makes a refund of 10.00 on a new order with the key file and password given on the command line,
 * then queries that order's transactions. It prints each reply, or the error when a call returns
 * false.
 */
import java.text.SimpleDateFormat;
import java.util.Date;

import com.CaldeRio.exception.ParamFormatException;
import com.calderio.fvendorv18.NetTran;

/**
 * Makes one refund, then asks for that order's transactions.
 * Arguments: the merchant's key file and its password.
 */
public class Example {
    public static void main(String[] args) throws ParamFormatException {
        String keyFile = args[0];
        String passWord = args[1];
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The current time in milliseconds makes the order number different on each run.
        String orderNo = "E" + System.currentTimeMillis();
        NetTran tran = new NetTran();

        print(tran, tran.refund(today, "M0001", orderNo, "P0001", "S0001", "10.00", "01",
                "110101199001011234", "Zhang", "", keyFile, passWord));
        print(tran, tran.GetResult("M0001", "", "", today, today, orderNo, keyFile, passWord));
    }

    /** Prints the result of a call, or its error where it returned false. */
    private static void print(NetTran tran, boolean ok) {
        System.out.println(ok ? tran.lastResult : tran.lastErrMsg);
    }
}
