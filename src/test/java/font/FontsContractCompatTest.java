/*
 * Installs a signed package with a content provider under the PROVIDER authority, served by
 * FontProviderStandIn, then requests fonts from it through FontsContractCompat. The @Before method
 * registers the package and provider with the shadow package manager and creates the provider, so
 * a FontRequest naming that authority and package resolves to it. Tests call requestFont in
 * blocking and non-blocking form, fetchFontFamily and fetchFontSync. They check the typeface or
 * the failure reason that Callback records, pumping the main looper while they wait.
 */
package font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import androidx.core.provider.FontRequest;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import fontprovider.FontProviderStandIn;

/** Fonts fetched from a font provider app, installed as a device would have it. */
@RunWith(RobolectricTestRunner.class)
public class FontsContractCompatTest {
    private static final String PROVIDER = "com.example.fontprovider";
    /**
     * The one certificate the package is signed with. A request must carry the same bytes, or it
     * fails with wrong certificates.
     */
    private static final byte[] CERT = {1, 2, 3, 4};
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callbacks are posted to this main-looper handler, so they run only when a test idles the
     * main looper.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Keeps whichever outcome arrives. Both fields stay null until the callback runs, which is
     * what the wait loops test for.
     */
    private static class Callback extends FontsContractCompat.FontRequestCallback {
        Typeface typeface;
        Integer reason;

        @Override
        public void onTypefaceRetrieved(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void onTypefaceRequestFailed(int reason) {
            this.reason = reason;
        }
    }

    @Before
    public void installFontProvider() {
        PackageInfo app = new PackageInfo();
        app.packageName = PROVIDER;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = PROVIDER;
        // This signature is what the request's certificate is matched against.
        app.signatures = new Signature[]{new Signature(CERT)};
        ProviderInfo provider = new ProviderInfo();
        provider.authority = PROVIDER;
        provider.packageName = PROVIDER;
        provider.name = FontProviderStandIn.class.getName();
        provider.applicationInfo = app.applicationInfo;
        app.providers = new ProviderInfo[]{provider};
        shadowOf(context.getPackageManager()).installPackage(app);
        // Creating the provider with this ProviderInfo attaches it under the installed authority,
        // so queries reach it.
        Robolectric.buildContentProvider(FontProviderStandIn.class).create(provider);
    }

    private static FontRequest request(String family, byte[] cert) {
        // One certificate set holding the single given certificate.
        return new FontRequest(PROVIDER, PROVIDER, family, List.of(List.of(cert)));
    }

    /**
     * Polls at most 500 times, 10 ms apart (about 5 s), idling the main looper each time so posted
     * callbacks run. On timeout it simply returns and the following assertions fail.
     */
    private void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void blockingAndAsyncRequestsLoadTheProvidersFont() throws InterruptedException {
        Callback blocking = new Callback();
        // The blocking form waits up to 5000 ms and returns the typeface itself. The callback
        // later receives the same object on main.
        Typeface typeface = FontsContractCompat.requestFont(context, List.of(request("DejaVu Sans Mono", CERT)),
                Typeface.NORMAL, true, 5000, main, blocking);
        assertNotNull(typeface);
        idleUntil(() -> blocking.typeface != null);
        assertSame(typeface, blocking.typeface);

        Callback async = new Callback();
        // The non-blocking form returns null at once. The first of its two requests names a family
        // the provider lacks, yet the callback still ends with a typeface.
        assertNull(FontsContractCompat.requestFont(context,
                List.of(request("Missing", CERT), request("DejaVu Sans Mono", CERT)), Typeface.NORMAL, false, 0, main, async));
        idleUntil(() -> async.typeface != null || async.reason != null);
        assertNotNull(async.typeface);
    }

    @Test
    public void fetchFontFamilyListsTheFontsThatFetchFontSyncBuilds() throws Exception {
        FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFontFamily(context, null,
                request("DejaVu Sans Mono", CERT));

        // Status 0 with one font, which the provider marks italic. fetchFontSync then builds a
        // typeface from that array.
        assertEquals(0, result.getStatusCode());
        FontsContractCompat.FontInfo[] fonts = result.getFontArray();
        assertEquals(1, fonts.length);
        assertTrue(fonts[0].isItalic());
        assertNotNull(FontsContractCompat.fetchFontSync(context, null, fonts));
    }

    @Test
    public void aQueryThatFindsNothingOrAnUntrustedProviderFails() throws InterruptedException {
        Callback notFound = new Callback();
        // A failed blocking request returns null. Its reason arrives only through the callback,
        // hence the wait below.
        assertNull(FontsContractCompat.requestFont(context, List.of(request("Missing", CERT)),
                Typeface.NORMAL, true, 5000, main, notFound));
        Callback untrusted = new Callback();
        // The certificate {9} does not match CERT, so this request fails with wrong certificates
        // even though the font exists.
        assertNull(FontsContractCompat.requestFont(context, List.of(request("DejaVu Sans Mono", new byte[]{9})),
                Typeface.NORMAL, true, 5000, main, untrusted));
        idleUntil(() -> notFound.reason != null && untrusted.reason != null);

        assertEquals(androidx.core.provider.FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND,
                (int) notFound.reason);
        assertEquals(androidx.core.provider.FontsContractCompat.FontRequestCallback.FAIL_REASON_WRONG_CERTIFICATES,
                (int) untrusted.reason);
    }
}
