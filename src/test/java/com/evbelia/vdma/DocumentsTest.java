/*
 * Robolectric tests of each way a site document reaches the upload queue: camera photo, picked
 * files, video capture and audio recording, plus the question queue. site() sets a signed-in
 * session with site 501, "Hall A". Each test drives a screen, then reads the queue table back
 * through table() and splits its records on '#' and '~'. Copied files land in EventLinkitDocuments
 * on external storage, which AppTestBase empties before every test. Template id -1 sends records
 * to UploadFilePaths_SiteOtherDocs. A real template id sends them to UploadFilePaths_SiteTemplate,
 * led by sCurrentGuidID.
 */
package com.evbelia.vdma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DocumentsTest extends AppTestBase {

    private File docs() {
        return new File(Environment.getExternalStorageDirectory(), "EventLinkitDocuments");
    }

    private void site() {
        session();
        g.sSelectedSiteId = "501";
        g.sSelectedSiteName = "Hall A";
        g.sLocalSiteId = "";
    }

    @Test
    public void cameraPhotoIsStoredAndQueued() {
        site();
        g.sCurrentTemplateId = "-1";
        SelectionForDocument a = Robolectric.buildActivity(SelectionForDocument.class).setup().get();
        a.findViewById(R.id.llCamera).performClick();
        // The camera is never run; the test takes the intent the click sent and answers it with an
        // 8 by 8 bitmap in "data", the extra where ACTION_IMAGE_CAPTURE returns a thumbnail when
        // no output file is given.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertEquals(MenuList.class.getName(), nextStarted(a));
        // With a single record, field 0 is empty, 1 is the file name, 2 the stored path, 6 the
        // site id, and field 7 keeps the closing '~' because splitting is only on '#'.
        String[] record = g.split(table(g.UploadFilePaths_SiteOtherDocs), "#");
        assertTrue(record[1].startsWith("photo_") && record[1].endsWith(".jpg"));
        assertTrue(new File(record[2]).length() > 0);
        assertEquals(new File(docs(), record[1]).getPath(), record[2]);
        assertEquals("501", record[6]);
        assertEquals("Hall A~", record[7]);

        g.sCurrentTemplateId = "602";
        g.sCurrentGuidID = "rec-7";
        a = Robolectric.buildActivity(SelectionForDocument.class).setup().get();
        // Request code 12 is the photo result, passed in directly to skip the click; with template
        // 602, the record goes to the template table, starting with the guid and ending with org,
        // user and template.
        a.onActivityResult(12, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertTrue(table(g.UploadFilePaths_SiteTemplate).startsWith("rec-7#photo_"));
        assertTrue(table(g.UploadFilePaths_SiteTemplate).endsWith("#103#ravi@member.example#602~"));
    }

    @Test
    public void pickedFilesAreCopiedAndQueued() throws Exception {
        site();
        g.sCurrentTemplateId = "-1";
        SelectionForDocument a = Robolectric.buildActivity(SelectionForDocument.class).setup().get();
        a.findViewById(R.id.llSelectFile).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // picked writes the file's own name as its content and returns a content Uri into the
        // primary Download folder, so the copy must hold those same bytes.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked("agenda.pdf")));
        assertEquals("agenda.pdf", new String(Files.readAllBytes(new File(docs(), "agenda.pdf").toPath())));
        assertTrue(table(g.UploadFilePaths_SiteOtherDocs).contains("#agenda.pdf#" + new File(docs(), "agenda.pdf").getPath() + "#103#"));

        // Request code 11 is the file-pick result. A ClipData carrying two Uris adds two more
        // records, three in all, while arrFileNames holds only the two names from this pick.
        a.onActivityResult(11, Activity.RESULT_OK, several(picked("a.txt"), picked("b.txt")));
        assertTrue(new File(docs(), "a.txt").exists() && new File(docs(), "b.txt").exists());
        assertEquals(3, g.split(table(g.UploadFilePaths_SiteOtherDocs), "~").length);
        assertEquals(2, g.arrFileNames.size());
    }

    @Test
    public void filesOnAnotherVolumeAreLookedForOnTheVolumeRoot() throws Exception {
        g.sCurrentTemplateId = "602";
        SelectionForDocument a = Robolectric.buildActivity(SelectionForDocument.class).setup().get();
        a.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(pickedElsewhere("c.txt")));
        // A Uri whose volume id is not "primary" is expected to resolve to the volume root of the
        // app's first storage dir plus the path after the colon.
        assertEquals("[" + volumeRoot(a) + "/Download/c.txt]", g.arrFilePaths.toString());

        a.onActivityResult(11, Activity.RESULT_OK, several(picked("a.txt"), pickedElsewhere("d.txt")));
        // In a mixed pick, each Uri resolves on its own, so order and names are kept.
        assertEquals("[a.txt, d.txt]", g.arrFileNames.toString());
        assertEquals(volumeRoot(a) + "/Download/d.txt", g.arrFilePaths.get(1));
    }

    @Test
    public void recordersOpenAndBackGoesToMenu() {
        SelectionForDocument a = Robolectric.buildActivity(SelectionForDocument.class).setup().get();
        a.findViewById(R.id.llRecordAudio).performClick();
        assertEquals(AudioRecorder.class.getName(), nextStarted(a));
        a = Robolectric.buildActivity(SelectionForDocument.class).setup().get();
        a.findViewById(R.id.llRecordVideo).performClick();
        assertEquals(VideoRecorder.class.getName(), nextStarted(a));
        a = Robolectric.buildActivity(SelectionForDocument.class).setup().get();
        a.onBackPressed();
        assertEquals(MenuList.class.getName(), nextStarted(a));
    }

    /** The media scanner the framework asks when a capture intent carries a file; this host has none. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The same file Uri is returned under both keys, so the result holds it whichever key
            // is read.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            out.putParcelable("uri", Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void videoFromTheCameraAppIsQueued() {
        // The provider is registered under the MediaStore authority before the recorder builds its
        // capture intent.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        site();
        g.sCurrentTemplateId = "-1";
        // All four permissions are granted up front, so the screen raises no permission request.
        shadowOf(g).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoRecorder a = Robolectric.buildActivity(VideoRecorder.class).setup().get();
        a.findViewById(R.id.btnSaveVideo).performClick();
        // Save before any capture must report an error.
        assertEquals("Error in capturing video", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.imgRecordVideo).performClick();
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Uri video = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(a).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals("User cancelled the video capture.", ShadowToast.getTextOfLatestToast());

        // The OK result carries no data; the screen must keep the EXTRA_OUTPUT Uri it chose. Both
        // playback and the queued record use that path, with no copy made.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        a.findViewById(R.id.imgPlayVideo).performClick();
        assertEquals(video.getPath(), shadowOf((VideoView) a.findViewById(R.id.videoView)).getVideoURIString());
        a.findViewById(R.id.btnSaveVideo).performClick();
        assertEquals(MenuList.class.getName(), nextStarted(a));
        String name = new File(video.getPath()).getName();
        // The first field is empty, so the record begins with '#'.
        assertEquals("#" + name + "#" + video.getPath() + "#103#ravi@member.example#-1#501#Hall A~", table(g.UploadFilePaths_SiteOtherDocs));
    }

    @Test
    public void audioIsRecordedCopiedAndQueued() throws Exception {
        site();
        g.sCurrentTemplateId = "-1";
        AudioRecorder a = Robolectric.buildActivity(AudioRecorder.class).setup().get();
        a.findViewById(R.id.btnSaveAudio).performClick();
        assertEquals("Error in capturing audio", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.imgRecordAudio).performClick();
        // isRecording is read from the package-visible field, which is only set once
        // MediaRecorder.start has returned.
        assertTrue(a.isRecording);
        Files.write(new File(a.filePath).toPath(), "voice".getBytes()); // what the microphone gave
        // The second tap stops the recording. Save then copies the cache file into the documents
        // folder under the same name, and the record holds the copy's path.
        a.findViewById(R.id.imgRecordAudio).performClick();
        a.findViewById(R.id.btnSaveAudio).performClick();
        assertEquals(MenuList.class.getName(), nextStarted(a));
        File copy = new File(docs(), a.fileNameToStore);
        assertEquals("voice", new String(Files.readAllBytes(copy.toPath())));
        assertEquals("#" + a.fileNameToStore + "#" + copy.getPath() + "#103#ravi@member.example#-1#501#Hall A~", table(g.UploadFilePaths_SiteOtherDocs));

        a = Robolectric.buildActivity(AudioRecorder.class).setup().get();
        a.onBackPressed();
        // Back from the audio screen goes to the document choice, unlike the other screens, which
        // return to MenuList.
        assertEquals(SelectionForDocument.class.getName(), nextStarted(a));
    }

    @Test
    public void postQuestionQueuesInTheUploadOrder() {
        site();
        PostQuestion a = Robolectric.buildActivity(PostQuestion.class).setup().get();
        a.findViewById(R.id.btnPostQuestion).performClick();
        assertEquals("Please enter the question", error(a, R.id.etQuestion).toString());
        // A rejected question must leave the queue untouched.
        assertEquals("", table(g.UploadQuestions));
        type(a, R.id.etQuestion, "Is there parking?");
        a.findViewById(R.id.btnPostQuestion).performClick();
        assertEquals(MenuList.class.getName(), nextStarted(a));
        // The record follows the order PostQuestion writes: question, org id, org name, member id,
        // user name, user id and site id.
        assertEquals("Is there parking?#103#VDMA#2#Ravi Iyer#ravi@member.example#501~", table(g.UploadQuestions));
    }
}
