/*
 * Signs a query string with the RSA private key from a PKCS#12 file and posts it over HTTP.
 * Callers read the outcome from two shared public fields rather than from return values. SignMsg
 * leaves the hex signature in lastResult, and GetURL leaves the server's reply there. A false
 * return is explained by a numbered message in lastErrMsg.
 */
package com.CaldeRio.security;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Enumeration;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Base class of NetTran: reads the gateway URLs, signs a query with the merchant's key file and
 * posts it. Each call leaves its result in lastResult, or its error in lastErrMsg.
 */
public class Crypt {
    /**
     * Output of the last successful step. SignMsg empties it first, but GetURL leaves it unchanged
     * when it fails, so it may still hold an earlier signature.
     */
    public String lastResult = "";
    /**
     * Only written when a call returns false and never cleared, so it only means something right
     * after a false return.
     */
    public String lastErrMsg = "";

    /** The trimmed value of key in the classpath resource propFile.properties, or "". */
    protected String getProperties(String key, String propFile) {
        // Resolved through Crypt's class loader, so the name is taken from the classpath root. A
        // missing file gives a null stream and so an empty result.
        InputStream in = Crypt.class.getClassLoader().getResourceAsStream(
                propFile + ".properties");
        if (in == null)
            return "";
        Properties props = new Properties();
        try {
            props.load(in);
            in.close();
        } catch (IOException e) {
            return "";
        }
        // A missing key gives the "" default. Properties.load drops leading blanks but keeps
        // trailing ones, which trim removes.
        return props.getProperty(key, "").trim();
    }

    /**
     * Signs the UTF-8 bytes of msg with SHA1withRSA and the private key in the PKCS#12 file
     * keyFile, and leaves the signature in lastResult as hex; on failure lastResult is empty.
     */
    protected boolean SignMsg(String msg, String keyFile, String passWord) {
        // Cleared first, so every failure below leaves lastResult empty.
        lastResult = "";
        // isFile is false for a missing path and for a directory, so both give -00001 rather than
        // an open error.
        if (!new File(keyFile).isFile()) {
            lastErrMsg = "Error Number:-00001, Error Description: "
                    + "SIGN_KEYFILE_NULL（商户密钥文件不存在）";
            return false;
        }
        PrivateKey key = null;
        try (InputStream in = new FileInputStream(keyFile)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            // The same password opens the store and each key entry (see getKey below).
            store.load(in, passWord.toCharArray());
            // Takes the first alias that is a key entry and skips certificate-only entries. With
            // no key entry, key stays null and the method reports -00003.
            for (Enumeration<String> aliases = store.aliases(); key == null
                    && aliases.hasMoreElements();) {
                String alias = aliases.nextElement();
                if (store.isKeyEntry(alias))
                    key = (PrivateKey) store.getKey(alias, passWord.toCharArray());
            }
        } catch (Exception e) {
            lastErrMsg = "Error Number:-00002, Error Description: "
                    + "SIGN_KEYFILE_ERR（密钥文件无法打开或密码错误）";
            return false;
        }
        if (key == null) {
            lastErrMsg = "Error Number:-00003, Error Description: "
                    + "SIGN_PRIVATEKEY_NULL（密钥文件中没有私钥）";
            return false;
        }
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key);
            signer.update(msg.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : signer.sign()) {
                // Each byte becomes two lowercase hex digits, high nibble first. The & 0xF drops
                // sign extension: byte 0xA5 is -91, and (-91 >> 4) & 0xF is 10, so the output is
                // "a" then "5". A 128-byte signature gives 256 characters.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16));
                hex.append(Character.forDigit(b & 0xF, 16));
            }
            lastResult = hex.toString();
        } catch (Exception e) {
            lastErrMsg = "Error Number:-00004, Error Description: "
                    + "SIGN_ERR（签名失败）";
            return false;
        }
        return true;
    }

    /**
     * Posts query to url and leaves the reply in lastResult, its lines joined with "\n" and no
     * line break at the end.
     */
    protected boolean GetURL(String url, String query) {
        try {
            // A malformed URL throws MalformedURLException, an IOException, so it is reported as
            // -00005 like a failed connection.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                // The query is sent as-is, so it must already be form-encoded.
                out.write(query.getBytes("UTF-8"));
            }
            // Any status other than 200 fails here without the body being read, and lastResult
            // keeps its earlier value.
            int status = conn.getResponseCode();
            if (status != 200) {
                lastErrMsg = "Error Number:-00006, Error Description: "
                        + "GETURL_HTTP_ERR（目标服务器返回HTTP " + status + "）";
                return false;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream(), "UTF-8"))) {
                // lines() strips every terminator, including \r\n. For example, "1\nA|B\r\n"
                // becomes "1\nA|B", and an empty body gives "".
                lastResult = reader.lines().collect(Collectors.joining("\n"));
            }
        } catch (IOException e) {
            lastErrMsg = "Error Number:-00005, Error Description: "
                    + "GETURL_CONNECT_ERR（连接目标服务器失败）";
            return false;
        }
        return true;
    }
}
