package com.velsavik.sdk.adid.oaid;

import static org.junit.Assert.assertEquals;

import com.bun.supplier.IdSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The MdidSdk path of the OAID: every outcome reaches the listener, a failure as "". */
@RunWith(RobolectricTestRunner.class)
public class OaIdClientTest {
    private final List<String> ids = new ArrayList<>();
    private final OaIdClient.MdIdClient client = new OaIdClient.MdIdClient(ids::add);

    @Test
    public void aFailureCodeOrNoOaidIsReportedAsAnEmptyId() {
        // The SDK library was never loaded (JLibrary.InitEntry), so the helper answers with an error code.
        client.getDeviceIds(RuntimeEnvironment.getApplication());
        client.OnSupport(false, null);
        client.OnSupport(false, new IdSupplier() {
            @Override
            public String getOAID() {
                return "";
            }

            @Override
            public String getVAID() {
                return "";
            }

            @Override
            public String getAAID() {
                return "";
            }
        });
        assertEquals(3, ids.size());
        assertEquals("", ids.get(0) + ids.get(1) + ids.get(2));
    }
}
