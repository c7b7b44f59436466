/*
 * Runs the service client against two local HTTP servers: a sign-in server that issues tokens and
 * a platform server that keeps user profiles and uploaded programs. Before each test,
 * NetworkConfig is pointed at the platform server and only then is the client built from it, and
 * two accounts are signed in so their tokens can be used. Helpers write upload files into the
 * app's files directory, upload through saveItem, fetch a returned URL byte by byte, and expect a
 * call to fail with a given HTTP status. Every call blocks on its first emission, so each server
 * change is done before the next call.
 */
package com.braririo.lib.microcodingserviceclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.braririo.android.microcoding.Loopback;
import com.braririo.android.microcoding.NetworkConfig;
import com.braririo.lib.microcodingserviceclient.model.PageParams;
import com.braririo.lib.microcodingserviceclient.model.ProjectQuery;
import com.braririo.lib.microcodingserviceclient.model.ProjectRequest;
import com.braririo.lib.microcodingserviceclient.model.ProjectSummary;
import com.braririo.lib.microcodingserviceclient.model.Subject;
import com.braririo.lib.microcodingserviceclient.model.UserInfo;
import com.braririo.lib.microcodingserviceclient.model.UserProfile;
import com.braririo.lib.microcodingserviceclient.util.ErrorUtils;
import com.braririo.lib.network.Protocol;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import retrofit2.HttpException;
import server.PlatformServer;
import server.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class MicroCodingServiceTest {
    /**
     * Program body sent as the code file; the download check compares the stored package with
     * exactly these bytes.
     */
    private static final byte[] CODE = "<xml><block type=\"mc_light\" id=\"b1\"/></xml>".getBytes();
    /**
     * Bytes written as the screenshot file when an upload asks for one, and compared byte for byte
     * after download.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, (byte) 0xff};
    /**
     * Both servers are started in start() and stopped in stop(), so each test begins with new
     * server state.
     */
    private HttpServer signIn, platform;
    private MicroCodingService service;
    /**
     * Access tokens of two separate accounts, used to show that one user's calls don't reach the
     * other's data.
     */
    private String alice, bob;

    @Before
    public void start() throws Exception {
        // Port 0 lets each server take a free port; the port actually bound is read back from the
        // server's address.
        signIn = SignInServer.start(0);
        platform = PlatformServer.start(0);
        NetworkConfig.protocol = Protocol.HTTP;
        NetworkConfig.vendorHost = "127.0.0.1";
        // These values are set before the factory reads them to build the client; "/v1" is
        // appended to the host as a path prefix.
        NetworkConfig.vendorPort = platform.getAddress().getPort();
        // built as the activity builds it
        service = new MicroCodingService.ServiceFactory().setProtocol(NetworkConfig.protocol)
                .setHost(NetworkConfig.vendorHost + "/v1").setPort(NetworkConfig.vendorPort).build();
        alice = signIn("alice");
        bob = signIn("bob");
    }

    @After
    public void stop() {
        // A delay of 0 stops each server without waiting for exchanges still open.
        signIn.stop(0);
        platform.stop(0);
    }

    private String signIn(String googleAccount) {
        return Loopback.googleToken(signIn, googleAccount);
    }

    /**
     * Writes the bytes to a file of this name under the app's files directory, replacing any
     * earlier file with the same name, and returns it.
     */
    private static File file(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** As the upload screen's presenter builds it. */
    private void upload(String token, String title, String type, String subjectId, boolean screenshot) throws Exception {
        ProjectRequest request = new ProjectRequest();
        // A screenshot path is set only when screenshot is true, and the same flag is passed to
        // saveItem.
        request.setScreenshotFile(screenshot ? file("shot", PNG).getPath() : null);
        request.setIcon("test");
        // The user id is taken from the token, so the request is filed under the token's own
        // account; the refusal test sends another user's id.
        request.setUserId(Loopback.userId(token));
        request.setUseIn("test");
        request.setEditor("Kiwi");
        request.setTitle(title);
        request.setVersion("test");
        request.setDesc("test");
        request.setType(type);
        request.setSubjectId(subjectId);
        // The code file is named after the title, and blockingFirst waits for the server's answer
        // so the listing calls that follow see the upload.
        service.saveItem(token, Loopback.userId(token), request, screenshot, file(title, CODE)).blockingFirst();
    }

    private static byte[] download(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            // Reads one byte at a time until read returns -1 at the end of the stream.
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    /**
     * Passes only if the call fails with an HttpException of this status; a success fails the
     * test, and any other exception type propagates.
     */
    private static void assertRefused(int code, io.reactivex.Observable<?> call) {
        try {
            call.blockingFirst();
            fail("not refused");
        } catch (HttpException e) {
            assertEquals(code, e.code());
        }
    }

    @Test
    public void userIsCreatedOnceThenUpdated() {
        // A newly signed-in account has no profile yet, so getProfile returns null.
        assertNull(service.getUser(alice, null).blockingFirst().getProfile());
        UserProfile profile = new UserProfile();
        profile.setAvatar("");
        profile.setName("Kiwi");
        profile.setGender("girl");
        // The created profile's id equals the user id carried by the token.
        assertEquals(Loopback.userId(alice), service.createUser(alice, profile).blockingFirst().getProfile().getId());
        try {
            service.createUser(alice, profile).blockingFirst();
            fail("created twice");
        } catch (HttpException e) {
            // The second create is refused, and ErrorUtils reads the service code from the error
            // body.
            assertEquals("50304", ErrorUtils.parseError(e).getError().getCode());
        }
        profile.setName("Pear");
        // updateUser changes the name, and the gender set at creation is still there when the
        // profile is read back.
        service.updateUser(alice, profile).blockingFirst();
        UserInfo user = service.getUser(alice, null).blockingFirst().getProfile();
        assertEquals("Pear", user.getName());
        assertEquals("girl", user.getGender());
        // bob still has no profile: creating and updating alice touched only her account.
        assertNull(service.getUser(bob, null).blockingFirst().getProfile());
    }

    @Test
    public void uploadedProgramsAreListedDownloadedAndDeletedByTheirOwnerOnly() throws Exception {
        // Subjects are listed with a token that sign-in never issued; the first two are used
        // below.
        List<Subject> subjects = service.getSubjects("empty", new PageParams()).blockingFirst().getSubjects();
        upload(alice, "Dance", "public", subjects.get(0).getSubjectId(), true);
        // A private upload with no subject and no screenshot, so only one item can appear in the
        // public listing below.
        upload(alice, "Secret", "private", null, false);
        ProjectQuery platformHome = new ProjectQuery();
        // A query by this fixed subject id finds exactly the one public upload, and its name
        // equals the editor set in upload().
        platformHome.setSubjectId("5a262b45f790bab9f1c35ce4");
        List<ProjectSummary> shared = service.getItems("empty", platformHome).blockingFirst().getProjects();
        assertEquals(1, shared.size());
        assertEquals("Kiwi", shared.get(0).getName());
        platformHome.setSubjectId(subjects.get(1).getSubjectId());
        // The second subject has no uploads, so its listing is empty.
        assertEquals(0, service.getItems("empty", platformHome).blockingFirst().getProjects().size());

        ProjectQuery uploaded = new ProjectQuery();
        uploaded.setType("uploaded");
        // Limit and page are sent as the string "0"; with these values the listing still returns
        // both of alice's uploads.
        uploaded.setLimit("0");
        uploaded.setPage("0");
        List<ProjectSummary> mine = service.getUserItems(alice, uploaded, Loopback.userId(alice)).blockingFirst().getProjects();
        // "Secret" was uploaded second but is listed first, followed by "Dance".
        assertEquals("private", mine.get(0).getType());
        assertEquals("public", mine.get(1).getType());
        // bob's token can't list alice's uploads.
        assertRefused(403, service.getUserItems(bob, uploaded, Loopback.userId(alice)));

        // The public item is read with a token not issued by sign-in; this single read brings its
        // view count to 1.
        ProjectSummary item = service.getItem("YOUR_ACCESS_TOKEN", "N", shared.get(0).getProjectId()).blockingFirst().getProject();
        assertArrayEquals(CODE, download(item.getCodePackage()));
        assertArrayEquals(PNG, download(item.getScreenshotFile()));
        assertEquals(1, item.getViewCount());
        // mine.get(0) is alice's private item, and bob's token is refused when it asks for it.
        assertRefused(403, service.getItem(bob, "N", mine.get(0).getProjectId()));

        // bob's delete is refused, and the count that follows shows both items are still there.
        assertRefused(403, service.deleteItem(bob, item.getProjectId()));
        assertEquals(2, service.getUserItems(alice, uploaded, Loopback.userId(alice)).blockingFirst().getProjects().size());
        service.deleteItem(alice, item.getProjectId()).blockingFirst();
        assertEquals(1, service.getUserItems(alice, uploaded, Loopback.userId(alice)).blockingFirst().getProjects().size());
        // After alice's delete, an unfiltered public query returns nothing, so her remaining
        // private item isn't listed.
        assertEquals(0, service.getItems("empty", new ProjectQuery()).blockingFirst().getProjects().size());
    }

    @Test
    public void uploadUnderAnotherUserOrWithoutSignInFails() throws Exception {
        ProjectRequest request = new ProjectRequest();
        request.setTitle("Dance");
        request.setType("public");
        // The same upload under alice's id gives 403 with bob's token and 401 with a token not
        // issued by sign-in, which separates the wrong user from no sign-in.
        assertRefused(403, service.saveItem(bob, Loopback.userId(alice), request, false, file("Dance", CODE)));
        assertRefused(401, service.saveItem("empty", Loopback.userId(alice), request, false, file("Dance", CODE)));
    }
}
