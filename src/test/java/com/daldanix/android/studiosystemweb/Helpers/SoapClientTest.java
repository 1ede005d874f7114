/*
 * Exercises SoapClient and WebService against local StudioSystemWebService instances, the seeded
 * one from ServiceTestBase plus any a test starts with another login pair. To switch services a
 * test stores the new address and then builds a new client with client() before the next call.
 */
package com.daldanix.android.studiosystemweb.Helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daldanix.android.studiosystemweb.ServiceTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.Base64;

public class SoapClientTest extends ServiceTestBase {

    /**
     * Returns a fresh, initialised client; tests call it again after storeAddress instead of
     * reusing an older one.
     */
    private static SoapClient client() {
        SoapClient client = new SoapClient();
        client.init(RuntimeEnvironment.getApplication());
        return client;
    }

    @Test
    public void checkConnectionTriesTheSecondAccountAndFailsWithNeither() throws Exception {
        assertTrue(client().checkConnection());
        // A service that knows only the SERVICE_LOGIN_NEW pair is still expected to connect, so
        // the client has to fall back to its second account; with INNY/INNE neither account works.
        storeAddress(startService("SERVICE_LOGIN_NEW", "SERVICE_PASSWORD_NEW").address());
        assertTrue(client().checkConnection());
        storeAddress(startService("INNY", "INNE").address());
        assertFalse(client().checkConnection());
    }

    @Test
    public void sitesAreReadThroughTheSecondAccountWhenOnlyThatOneIsAccepted() throws Exception {
        storeAddress(startService("SERVICE_LOGIN_NEW", "SERVICE_PASSWORD_NEW").address());
        assertEquals("https://apps.test/pierwszy", WebService.getMenu(RuntimeEnvironment.getApplication()).get(0).getTag());
        assertEquals("https://apps.test/start", WebService.getMainPage(RuntimeEnvironment.getApplication()));

        storeAddress(startService("INNY", "INNE").address());
        // With no accepted account getMenu is expected to give null, not an empty list.
        assertNull(WebService.getMenu(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void getRefnoGivesANewNumberEachCallWithEitherAccount() throws Exception {
        SoapClient client = client();
        String first = client.getRefno();
        assertNotEquals("ERR", first);
        assertNotEquals(first, client.getRefno());

        storeAddress(startService("SERVICE_LOGIN_NEW", "SERVICE_PASSWORD_NEW").address());
        assertNotEquals("ERR", client().getRefno());
    }

    @Test
    public void getNumerDokumentuCountsOnPerCounterInItsFormat() {
        SoapClient client = client();
        // The number is the prefix plus the counter padded to the format's width: FV with "0000"
        // gives FV/0001, then FV/0002; ZM keeps its own count and "00" gives ZM-01.
        assertEquals("FV/0001", client.getNumerDokumentu("FV", "FV/", "0000"));
        assertEquals("FV/0002", client.getNumerDokumentu("FV", "FV/", "0000"));
        assertEquals("ZM-01", client.getNumerDokumentu("ZM", "ZM-", "00"));
    }

    @Test
    public void uploadImageStoresTheImageUnderItsName() throws Exception {
        // Seven raw bytes beginning with the PNG signature's first four; they are sent as Base64
        // and must come back unchanged from the uploads folder handed to the service.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
        assertEquals("OK", client().UploadImage(Base64.getEncoder().encodeToString(image), "zdjecie.png"));
        assertArrayEquals(image, Files.readAllBytes(uploads.getRoot().toPath().resolve("zdjecie.png")));
    }
}
