/** Stand-in for SwiftPass's PayResult (not served here): parses a raw "key={value};..." pay result. */
package com.switfpass.pay.activity;

public class PayResult {
    private String resultStatus = "";
    private String memo = "";

    public PayResult(String rawResult) {
        if (rawResult == null) return;
        int i = 0;
        while (i < rawResult.length()) {
            int open = rawResult.indexOf("={", i);
            if (open < 0) break;
            int close = rawResult.indexOf("};", open + 2);
            if (close < 0) close = rawResult.lastIndexOf('}');
            if (close < open + 2) break;
            String key = rawResult.substring(i, open).trim();
            String value = rawResult.substring(open + 2, close);
            if ("resultStatus".equals(key)) resultStatus = value;
            else if ("memo".equals(key)) memo = value;
            i = close + 2;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
