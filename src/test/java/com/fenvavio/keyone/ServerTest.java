package com.fenvavio.keyone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.Account;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server replacement as the app meets it: the phone registers, its account lists, a delivered mail shows. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @Test
    public void phoneRegistersAndTheMailDeliveredByTheTestPathShowsOnItsAccount() throws Exception {
        TestSupport.freshServerApi();
        ServerApi.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(ServerApi.getInstance().isLoaded());
        Account account = (Account) ServerApi.getInstance().getAccounts().get(0);
        assertTrue(account.getEmailAddress().endsWith("@mail.example"));

        HttpURLConnection deliver = (HttpURLConnection) new URL("http://localhost:8765/Test/Deliver/"
                + account.getEmailAddress() + "/Alice/alice@example.com/Hello%20there/Hi").openConnection();
        assertEquals(200, deliver.getResponseCode());

        // The main window lists the account, and its row shows the latest mail.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> ((TextView) main.findViewById(R.id.account_list_item_latest)).getText()
                .toString().contains("Hello there"));
    }
}
