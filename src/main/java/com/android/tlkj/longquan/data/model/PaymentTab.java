/*
 * Describes one payable bill row (month, account type, amount and bill id) plus a local selection
 * flag, and nests a wrapper whose list is read from the result key.
 */
package com.android.tlkj.longquan.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PaymentTab implements Serializable{

    public String month;
    public String accounttype;
    /**
     * money is a Float object rather than a float, so it can be null and must be checked before
     * unboxing.
     */
    public Float money;
    public String billid;

    public boolean aBoolean=false;



    public class PaymentTabResult extends BaseModel {
        @SerializedName("result")
        public List<PaymentTab> list;
    }


}
