/*
 * Drives filing a report from the floating button through the bus-line list and the form, then
 * checks what the backend stored, and tests the form's rules for bus numbers, empty fields,
 * categories for all buses and photo rotation. NATIVE graphics mode makes Bitmap drawing and JPEG
 * encoding and decoding real, so sizes after rotation can be measured. Photos enter through the
 * album picker: pickPhoto writes a JPEG with an EXIF orientation, picks it in AlbumSelectActivity
 * and hands that result back to the form. The get helper reads the backend directly over HTTP, so
 * each filing is checked by what the server serves afterwards.
 */
package org.dornelix.yangonbusreport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.ygnbusreport.yangonbusreport.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** Job 12, filing a report, and the rules it rests on: bus-number forms and photo rotation. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportFilingTest extends AppTest {

    @Test
    public void filesAReportWithARotatedPhoto() throws Exception {
        signIn(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.fab));
        UploadPhase1 phase1 = next(main, UploadPhase1.class);
        waitFor(() -> phase1.recyclerView.getChildCount() > 0);
        click(phase1.recyclerView.getChildAt(0));
        UploadPhase2 form = next(phase1, UploadPhase2.class);
        // Five spinner entries mark that the form has loaded its categories from the server.
        waitFor(() -> form.categorySpinner.getCount() == 5);
        form.busNoInput.setText("5j 1234");
        // The focus listener is called directly, as on losing focus, since that is when the form
        // normalises the number and looks up the bus.
        form.busNoInput.getOnFocusChangeListener().onFocusChange(form.busNoInput, false);
        // busId becomes 101 once the lookup for 5J-1234 answers.
        waitFor(() -> form.busId == 101);

        File copy = pickPhoto(form, ExifInterface.ORIENTATION_ROTATE_90);
        // The 800x400 photo tagged ROTATE_90 is turned upright and resized to 600x1000; the stored
        // copy and the preview must agree.
        assertEquals("600x1000", size(BitmapFactory.decodeFile(copy.getPath())));
        assertEquals("600x1000", size(((BitmapDrawable) form.reportPhotoView.getDrawable()).getBitmap()));

        form.descInput.setText("Driver was rude");
        click(form.uploadButton);
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        next(form, MainActivity.class);
        // The newest report is first on page 1, so index 0 is the one just filed.
        JSONObject report = new JSONObject(new String(get("report?page=1"), "UTF-8")).getJSONArray("data").getJSONObject(0);
        assertEquals("Driver was rude", report.getString("description"));
        assertEquals("36", report.getString("bus_name"));
        // bus_num comes back in the normalised form, not as typed.
        assertEquals("5J-1234", report.getString("bus_num"));
        assertEquals("မောင်းနှင်မှု ကြမ်းတမ်းခြင်း", report.getString("problem"));
        // The served image must be byte for byte the copy the form wrote.
        assertArrayEquals(Files.readAllBytes(copy.toPath()), get(report.getString("bus_img")));
    }

    @Test
    public void emptyFieldsShowTheWarning() throws Exception {
        signIn(1);
        UploadPhase2 form = form(1);
        form.descInput.setText("Driver was rude");
        assertWarns(form);
        // With no categories loaded, nothing is selected, and the category counts as empty.
        pointAppAt("/missing/");
        UploadPhase2 noCategories = Robolectric.buildActivity(UploadPhase2.class, new Intent().putExtra("busno", 1)).setup().get();
        // busAllView fills the bus number, leaving the unloaded category as the empty field.
        click(noCategories.busAllView);
        noCategories.descInput.setText("Driver was rude");
        assertWarns(noCategories);
    }

    /**
     * Checks both the warning text and that no screen was started, so the report was not sent.
     */
    private static void assertWarns(UploadPhase2 form) {
        click(form.uploadButton);
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("Fields must not be empty", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void aCategoryForAllBusesFilesTheReportForAll() throws Exception {
        signIn(1);
        UploadPhase2 form = form(1);
        // A bus number typed before a category for all buses is not sent.
        form.busNoInput.requestFocus();
        form.busNoInput.setText("5J 1234");
        form.descInput.requestFocus();
        form.descInput.setText("Too many passengers");
        // Position 2 is a category for all buses, per the comment above.
        form.categorySpinner.setSelection(2);
        // Idling runs the spinner's selection callback, which replaces the typed number with All.
        shadowOf(getMainLooper()).idle();
        assertEquals("All", form.busNoInput.getText().toString());
        click(form.uploadButton);
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        next(form, MainActivity.class);
        JSONObject report = new JSONObject(new String(get("report?page=1"), "UTF-8")).getJSONArray("data").getJSONObject(0);
        assertEquals("Too many passengers", report.getString("description"));
        assertEquals("All", report.getString("bus_num"));
    }

    @Test
    public void aRefusedUploadKeepsTheForm() throws Exception {
        signIn(1);
        // The server knows no line 99, so it answers the upload with an error.
        UploadPhase2 form = form(99);
        form.busNoInput.setText("5J-1234");
        form.busNoInput.getOnFocusChangeListener().onFocusChange(form.busNoInput, false);
        form.descInput.setText("Driver was rude");
        click(form.uploadButton);
        // The progress dialog closing marks the end of the refused upload; the form then stays
        // open with nothing started.
        waitFor(() -> !latestDialog().isShowing());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void busNumbersAreNormalised() throws Exception {
        signIn(1);
        UploadPhase2 form = form(1);
        // Pairs of typed and expected text: letters are uppercased and any separator, or none,
        // becomes a hyphen between letter and digits; text without digits after the letters stays
        // as typed but uppercased, and empty input becomes All.
        String[][] forms = {{"5J-1234", "5J-1234"}, {"5j/1234", "5J-1234"}, {"5J.1234", "5J-1234"},
                {"5j1234", "5J-1234"}, {"5J 1234", "5J-1234"}, {"J1234", "J-1234"}, {"9a 1234", "9A-1234"},
                {"5j", "5J"}, {"7", "7"}, {"", "All"}};
        for (String[] f : forms) {
            form.busNoInput.setText(f[0]);
            form.busNoInput.getOnFocusChangeListener().onFocusChange(form.busNoInput, false);
            // The typed text is the failure message, so a failing case names itself.
            assertEquals(f[0], f[1], form.busNo);
        }
    }

    @Test
    public void photosAreRotatedAndScaledByOrientation() {
        Bitmap source = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        // NORMAL returns the very same bitmap object, not a copy.
        assertSame(source, UploadPhase2.rotateBitmap(source, ExifInterface.ORIENTATION_NORMAL));
        // Each row holds an orientation, then the expected width and height; every result is
        // resized to 1000x600 or 600x1000, never left at the source's 800x400.
        int[][] sizes = {{ExifInterface.ORIENTATION_ROTATE_90, 1000, 600},
                {ExifInterface.ORIENTATION_ROTATE_270, 600, 1000}, {ExifInterface.ORIENTATION_ROTATE_180, 1000, 600}};
        for (int[] s : sizes) {
            Bitmap rotated = UploadPhase2.rotateBitmap(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888), s[0]);
            assertEquals("orientation " + s[0], s[1] + "x" + s[2], rotated.getWidth() + "x" + rotated.getHeight());
        }
    }

    @Test
    public void aPhotoTurnedHalfWayKeepsItsLandscapeShape() throws Exception {
        signIn(1);
        File copy = pickPhoto(form(1), ExifInterface.ORIENTATION_ROTATE_180);
        // A half turn keeps the landscape shape, so the copy comes out 1000x600.
        assertEquals("1000x600", size(BitmapFactory.decodeFile(copy.getPath())));
    }

    /** The form for a bus line, once its categories have loaded. */
    private static UploadPhase2 form(int line) throws Exception {
        UploadPhase2 form = Robolectric.buildActivity(UploadPhase2.class, new Intent().putExtra("busno", line)).setup().get();
        // The spinner holding five entries means the categories have arrived.
        waitFor(() -> form.categorySpinner.getCount() == 5);
        return form;
    }

    /** Puts an 800x400 picture with this EXIF orientation on the device, picks it in the form; the copy the form made. */
    private static File pickPhoto(UploadPhase2 form, int orientation) throws Exception {
        // The picture goes into public Pictures, where the picker lists it; the EXIF tag is set
        // only after the JPEG is written, since writing it would replace the file.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "bus.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(picture.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
        exif.saveAttributes();
        click(form.pickImageButton);
        // The pick button's intent is replayed into a real AlbumSelectActivity so the library's
        // own selection result comes back.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        AlbumSelectActivity album = Robolectric.buildActivity(AlbumSelectActivity.class, pick).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        // The picture list is reached by its position, as the third child under the content root.
        ListView pictures = (ListView) root.getChildAt(2);
        shadowOf(pictures).performItemClick(0);
        // The album's result is handed back to the form as if returned from
        // startActivityForResult.
        shadowOf(form).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // The form saves its copy under DCIM with the same file name.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "bus.jpg");
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /** The body of a plain GET to the backend, by path under its base URL or by full URL. */
    private byte[] get(String url) throws Exception {
        // The base is built from the server's current port on each call.
        String base = "http://127.0.0.1:" + server.port() + "/apiV2/";
        // Full URLs, such as a report's bus_img, are used as they are; any other path is joined to
        // the base.
        try (InputStream in = new URL(url.startsWith("http") ? url : base + url).openStream()) {
            return in.readAllBytes();
        }
    }
}
