/*
 * Changes only the payee name of the shared success screen: it is taken from the serialized AA
 * session extra, and the order's merchant short name is used when that extra is absent.
 */
package com.dranevex.qxh.activity.aa;

import com.dranevex.qxh.activity.pay.PaySuccessActivity;
import com.dranevex.qxh.bean.AASession;

/**
 * Success screen of an AA share (order type 2). The payee is the owner of the "aa_session" extra
 * when it is there.
 */
public class AAPaySuccessActivity extends PaySuccessActivity {

    @Override
    protected String getPayeeName() {
        AASession session = (AASession) getIntent().getSerializableExtra("aa_session");
        return session != null ? session.owner_user_name : super.getPayeeName();
    }
}
