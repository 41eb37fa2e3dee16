/*
 * Builds with a Context, which the empty constructor neither stores nor uses.
 */
package com.callavan.lightsirenpolice;

import android.content.Context;

public class SFun {

    public SFun(Context context) {
    }
}
