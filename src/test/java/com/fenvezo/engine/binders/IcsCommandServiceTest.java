/*
 * Tests a bound command service end to end under Robolectric. bind() creates CommandService, takes
 * the binder from onBind and wraps it as an MDMService proxy, and each test sends an ICSRequest
 * through it after ShadowBinder fixes the calling uid. The cases cover a public command answered
 * for any caller, a signature-checked command refused as UNAUTHORIZED for a package signed
 * differently, and a thrown exception returned as an EXCEPTION reply with its message.
 */
package com.fenvezo.engine.binders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.IBinder;

import com.fenvezo.engine.aidl.AidlResponse;
import com.fenvezo.engine.ics.aidl.ICSBoundService;
import com.pelrara.android.common.mdm.ICSBinder;
import com.pelrara.android.common.mdm.ICSRequest;
import com.pelrara.android.common.mdm.ICSResponse;
import com.pelrara.android.common.mdm.MDMService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * A command service built on the engine's bound service and binder, answering other apps over its
 * binder: public commands for anyone, the others only for apps signed like this one.
 */
@RunWith(RobolectricTestRunner.class)
public class IcsCommandServiceTest {

    /** The host side: a bound service whose binder answers "GetInfo" and "Fail". */
    public static class CommandService extends ICSBoundService {
        @Override
        public CommandBinder<?, ?> getBinder() {
            // Echoes the command name and the context's package name as JSON, and throws for
            // "Fail" so the exception path can be checked.
            return new ICSBinder(this) {
                @Override
                public ICSResponse process(Context context, String commandName, long requestId, String json) throws Exception {
                    if ("Fail".equals(commandName)) {
                        throw new IllegalStateException("cannot do it");
                    }
                    return new ICSResponse(AidlResponse.SUCCESS, requestId,
                            new JSONObject().put("command", commandName).put("package", context.getPackageName()).toString());
                }
            };
        }
    }

    private static MDMService bind() {
        // Each call builds and creates a fresh service, so the two bind() calls in the first test
        // reach separate instances.
        IBinder binder = Robolectric.buildService(CommandService.class).create().get().onBind(new Intent());
        return MDMService.Stub.asInterface(binder);
    }

    @Test
    public void answersAPublicCommandFromAnyCaller() throws Exception {
        // An arbitrary uid with no package set up for it; the public command still succeeds.
        ShadowBinder.setCallingUid(54321);
        ICSRequest request = new ICSRequest("GetInfo", "{}");
        // The ICSRequest constructor sets verifySignature from the command name: false for
        // "GetInfo" here, true for "GetStatus" in the next test.
        assertFalse(request.verifySignature);

        ICSResponse response = bind().sendCommand(request);

        assertEquals(AidlResponse.SUCCESS, response.getResponseCode());
        // The reply carries the request's commandId, which is how a reply is matched to its
        // request.
        assertEquals(request.commandId, response.commandId);
        assertEquals("GetInfo", new JSONObject(response.getResponseJson()).getString("command"));
        assertTrue(bind().getVersion() >= 0);
    }

    @Test
    public void refusesOtherCommandsFromAppsSignedDifferently() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // A signature unlike the app's own; setPackagesForUid then maps uid 54321 to this package,
        // so the refused call comes from it.
        other.signatures = new Signature[] {new Signature("0102")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(54321, "com.example.other");
        ShadowBinder.setCallingUid(54321);

        ICSRequest request = new ICSRequest("GetStatus", "{}");
        assertTrue(request.verifySignature);
        ICSResponse response = bind().sendCommand(request);

        assertEquals(AidlResponse.UNAUTHORIZED, response.getResponseCode());
        // A refused command gets "{}" as its body, not an error text.
        assertEquals("{}", response.getResponseJson());
    }

    @Test
    public void reportsAFailedCommandAsAnException() throws Exception {
        // The caller is this process's own uid, so the failing command is sent as the app itself.
        ShadowBinder.setCallingUid(android.os.Process.myUid());

        ICSResponse response = bind().sendCommand(new ICSRequest("Fail", "{}"));

        assertEquals(AidlResponse.EXCEPTION, response.getResponseCode());
        // The thrown message reaches the caller under the "exception" key.
        assertEquals("cannot do it", new JSONObject(response.getResponseJson()).getString("exception"));
    }
}
