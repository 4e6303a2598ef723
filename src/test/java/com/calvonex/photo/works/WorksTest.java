/*
 * Robolectric tests drive the works list, a work's detail screen and the new-work form against
 * TestServer. Each test signs in its own phone number. Works are either made through the API, with
 * their photo bytes first put into the server's file storage, or made through the form, with
 * gallery picks fed in as ClipData. The list helper idles the main looper before reading a
 * RecyclerView, so pending adapter and layout work has run and its children exist. Two tests make
 * the server fail by toggling SERVER.down; one also runs io work inline through the trampoline
 * scheduler, and resets both in finally.
 */
package com.calvonex.photo.works;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.StartTest;
import com.calvonex.photo.TestServer;
import com.calvonex.photo.activity.Works.NewWorkActivity;
import com.calvonex.photo.activity.Works.WorkDetailActivity;
import com.calvonex.photo.activity.Works.WorksActivity;
import com.calvonex.photo.model.CreateWorkBean;
import com.calvonex.photo.model.WorkBean;
import com.calvonex.photo.model.WorkItem;
import com.calvonex.photo.network.ApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import cn.finalteam.rxgalleryfinal.GalleryPickActivity;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My works: the list, a work's detail and the new-work form, as a user drives them. Phones 1361414xxxx. */
@RunWith(RobolectricTestRunner.class)
public class WorksTest {

    private static void signIn(String phone) throws Exception {
        StartTest.launch();
        // The password is derived from the phone, e.g. "pw13614140001".
        TestServer.signIn(phone, "pw" + phone);
    }

    /** A work made through the app's API, its photos stored on the stand-in storage first. */
    private static String makeWork(String title, String... captions) {
        WorkItem[] items = new WorkItem[captions.length];
        for (int i = 0; i < captions.length; i++) {
            // Keys follow title-index.jpg, e.g. Spring-0.jpg, with three small bytes that end in
            // the index.
            String key = title + "-" + i + ".jpg";
            // A null caption is passed through unchanged; the detail test expects no caption to be
            // shown for it.
            items[i] = new WorkItem(i, key, TestServer.SERVER.putFile(key, new byte[]{1, 2, (byte) i}, "image/jpeg"), captions[i]);
        }
        // The first item's key is used as the cover key.
        CreateWorkBean bean = new CreateWorkBean(title, "about " + title, items[0].getPhotoKey(), 0, Arrays.asList(items), "", "");
        // Blocks for the create call and returns the id found under work_id in the response map.
        return (String) ApiManager.getInstance().createWork(bean).blockingFirst().get("work_id");
    }

    private static RecyclerView list(Activity a, int id) {
        // Runs the pending main-looper messages so adapter updates and layout are done before
        // children are read.
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(id);
    }

    /** Taps the add tile and picks files of these names (each holding its name) in the gallery. */
    private static void pick(NewWorkActivity form, String... names) throws Exception {
        // The add tile is the child just after the last photo, at index photos.size(); with no
        // photos it is child 0.
        list(form, R.id.newwork_photos).getChildAt(form.getPhotos().size()).findViewById(R.id.photo).performClick();
        GalleryPickActivity gallery = TestServer.next(form, GalleryPickActivity.class);
        ClipData clip = null;
        for (String name : names) {
            File f = new File(form.getCacheDir(), name);
            // Each file holds its own name as bytes, so stored bytes can later be compared with
            // the name.
            Files.write(f.toPath(), name.getBytes());
            // The first file starts the ClipData; each later file is added to it as another item.
            if (clip == null) clip = ClipData.newRawUri(null, Uri.fromFile(f));
            else clip.addItem(new ClipData.Item(Uri.fromFile(f)));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        // Answers the picker's startActivityForResult with RESULT_OK and the picked files.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // Waits until every picked name has become a photo in the form.
        TestServer.await(() -> form.getPhotos().size() == names.length);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsMyWorksAndOpensOne() throws Exception {
        signIn("13614140001");
        // The null second caption gives Spring two photos, one without text.
        makeWork("Spring", "a", null);
        String autumn = makeWork("Autumn", (String) null);
        WorksActivity works = Robolectric.buildActivity(WorksActivity.class).setup().get();
        TestServer.await(() -> works.getWorks().size() == 2);

        RecyclerView rows = list(works, R.id.works_list);
        assertEquals(View.GONE, works.findViewById(R.id.works_empty).getVisibility());
        // Autumn, made last, is expected in row 0, above Spring.
        assertEquals("Autumn", text(rows.getChildAt(0), R.id.workitem_title));
        assertEquals("0", text(rows.getChildAt(0), R.id.workitem_visit));
        assertEquals("Spring", text(rows.getChildAt(1), R.id.workitem_title));

        // Tapping the thumbnail starts the detail screen with the work id as intent_work.
        rows.getChildAt(0).findViewById(R.id.workitem_thumb).performClick();
        Intent open = shadowOf(works).getNextStartedActivity();
        assertEquals(WorkDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(autumn, open.getStringExtra("intent_work"));
    }

    @Test
    public void detailShowsTheWorkAndItsCaptions() throws Exception {
        signIn("13614140002");
        String id = makeWork("Harbour", "boats at dawn", null);
        Intent intent = new Intent().putExtra("intent_work", id);
        WorkDetailActivity detail = Robolectric.buildActivity(WorkDetailActivity.class, intent).setup().get();
        // The title is awaited because the detail loads asynchronously.
        TestServer.await(() -> "Harbour".equals(text(detail.getWindow().getDecorView(), R.id.work_title)));

        View root = detail.getWindow().getDecorView();
        assertEquals("about Harbour", text(root, R.id.work_descrip));
        assertEquals("0", text(root, R.id.work_visit));
        RecyclerView photos = list(detail, R.id.work_photos);
        assertEquals(2, photos.getAdapter().getItemCount());
        assertEquals("boats at dawn", text(photos.getChildAt(0), R.id.photo_descrip));
        // The photo whose caption is null hides its caption view.
        assertEquals(View.GONE, photos.getChildAt(1).findViewById(R.id.photo_descrip).getVisibility());

        detail.findViewById(R.id.work_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The more button adds the share fragment under the tag shareWorkFragment.
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("shareWorkFragment"));
    }

    @Test
    public void newWorkIsUploadedCreatedAndListed() throws Exception {
        signIn("13614140003");
        ActivityController<WorksActivity> listController = Robolectric.buildActivity(WorksActivity.class).setup();
        WorksActivity works = listController.get();
        // The list is GONE while this user has no works, which marks the first load as done.
        TestServer.await(() -> works.findViewById(R.id.works_list).getVisibility() == View.GONE);
        works.findViewById(R.id.works_new).performClick();
        NewWorkActivity form = TestServer.next(works, NewWorkActivity.class);
        ((EditText) form.findViewById(R.id.newwork_title)).setText("Lake");
        ((EditText) form.findViewById(R.id.newwork_description)).setText("a day at the lake");

        // The add tile opens the gallery; the user picks three photos there.
        pick(form, "cover.jpg", "dropped.jpg", "shore.jpg");

        // Deletes the second photo, then captions the one that moved into its place.
        list(form, R.id.newwork_photos).getChildAt(1).findViewById(R.id.delete).performClick();
        // The delete leaves cover.jpg and shore.jpg, so shore.jpg moves to index 1.
        assertEquals(2, form.getPhotos().size());
        list(form, R.id.newwork_photos).getChildAt(1).findViewById(R.id.photo).performClick();
        Dialog caption = ShadowDialog.getLatestDialog();
        ((EditText) caption.findViewById(R.id.content)).setText("shoreline");
        // Worked count: "shoreline" has 9 characters against a limit of 10, so the counter reads
        // 9/10.
        assertEquals("9/10", ((TextView) caption.findViewById(R.id.limit)).getText().toString());
        caption.findViewById(R.id.save).performClick();

        form.findViewById(R.id.newwork_save).performClick();
        // The form finishes only after its uploads and the create call have succeeded.
        TestServer.await(form::isFinishing);

        // Back on the list, the new work shows up.
        listController.pause().stop().restart().start().resume();
        // The restart makes the list reload; the count is awaited because the reload is
        // asynchronous.
        TestServer.await(() -> works.getWorks().size() == 1);
        WorkBean work = works.getWorks().get(0);
        assertEquals("Lake", work.getTitle());
        // The first picked photo is expected as the cover, and only the remaining shore.jpg as
        // content.
        assertEquals(1, work.getContents().size());
        assertEquals("shoreline", work.getContents().get(0).getContent());
        // Comparing stored bytes with the file name proves the right file was uploaded under each
        // key.
        assertEquals("shore.jpg", new String(TestServer.SERVER.fileBytes(work.getContents().get(0).getPhoto_key())));
        assertEquals("cover.jpg", new String(TestServer.SERVER.fileBytes(work.getCover_photo_key())));
    }

    /** A photo that the storage refuses (an empty file) fails the save; the work is not made without it. */
    @Test
    public void aPhotoThatFailsToUploadFailsTheWork() throws Exception {
        signIn("13614140005");
        NewWorkActivity form = Robolectric.buildActivity(NewWorkActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.newwork_title)).setText("Dunes");
        ((EditText) form.findViewById(R.id.newwork_description)).setText("sand");
        pick(form, "dune.jpg", "empty.jpg", "ridge.jpg");
        // The file is emptied after it was picked, so only its upload meets zero bytes.
        Files.write(new File(form.getCacheDir(), "empty.jpg").toPath(), new byte[0]);
        form.findViewById(R.id.newwork_save).performClick();
        // Waits for the failure toast text that the save shows.
        TestServer.await(() -> "创建作品失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        // No work is stored on the server at all.
        assertEquals(0, ApiManager.getInstance().getWorks(1).blockingFirst().getCount());
    }

    /** A page that fails to load is asked for again by the next load-more, not skipped. */
    @Test
    public void aFailedPageIsLoadedAgain() throws Exception {
        signIn("13614140006");
        // 21 works: the first page is expected to hold 20 of them, so exactly one is left for page
        // 2.
        for (int i = 0; i < 21; i++) makeWork("W" + i, "c");
        WorksActivity works = Robolectric.buildActivity(WorksActivity.class).setup().get();
        TestServer.await(() -> works.getWorks().size() == 20);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline()); // a page answers before the next step
        try {
            TestServer.SERVER.down = true;
            list(works, R.id.works_list).scrollBy(0, 100000); // the end of the list loads page 2, which fails
            // The server is back up before the next load-more asks again.
            TestServer.SERVER.down = false;
            // Scrolling up and then back to the end triggers load-more a second time.
            list(works, R.id.works_list).scrollBy(0, -200);
            list(works, R.id.works_list).scrollBy(0, 100000);
            list(works, R.id.works_list);
            // All 21 works must be there, so the failed page was asked for again and not skipped.
            assertEquals(21, works.getWorks().size());
        } finally {
            TestServer.SERVER.down = false;
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    @Test
    public void emptyTitleIsRefused() throws Exception {
        signIn("13614140004");
        NewWorkActivity form = Robolectric.buildActivity(NewWorkActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.newwork_description)).setText("no title");
        // The description is filled and the title left empty, so only the title check can refuse
        // the save.
        form.findViewById(R.id.newwork_save).performClick();
        // The save is refused with the title-missing toast before any dialog opens or the screen
        // closes.
        assertEquals("请填写作品标题", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(form.isFinishing());
        assertTrue(form.getPhotos().isEmpty());
    }
}
