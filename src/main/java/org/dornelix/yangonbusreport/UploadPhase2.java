/*
 * Lets a signed-in user file a report: a category from a server list, a bus number that is
 * normalized and looked up on the server, a description, and an optional photo that is rotated,
 * scaled and saved as a JPEG before a multipart upload. onCreate first checks the stored session
 * expiry and, once it has passed, clears the stored login and returns to Login. The activity's
 * fields carry state between asynchronous steps: the focus listener sets busNo and busId,
 * onActivityResult sets imagePath, and loadCategories fills the category lists; the upload handler
 * reads all of them. fontMode picks Unicode or Zawgyi labels and decides which category name list
 * the spinner shows.
 */
package org.dornelix.yangonbusreport;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.ygnbusreport.yangonbusreport.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.dornelix.yangonbusreport.Api.ApiClient;
import org.dornelix.yangonbusreport.Api.MainService;
import org.dornelix.yangonbusreport.adapter.SpinnerAdapter;
import org.dornelix.yangonbusreport.font.FontConverter;
import org.dornelix.yangonbusreport.font.FontProvider;
import org.dornelix.yangonbusreport.model.BusIdListResponse;
import org.dornelix.yangonbusreport.model.BusNumber;
import org.dornelix.yangonbusreport.model.BusNumberListResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnItemSelectedListener so that picking a spinner entry can lock or free the bus
 * number field.
 */
public class UploadPhase2 extends BaseActivity implements AdapterView.OnItemSelectedListener{
    public TextView categoryTitleView;
    public TextView busNoTitleView;
    public TextView descTitleView;
    public TextView busAllView;
    public ImageView uploadButton;
    public ImageView pickImageButton;
    public EditText busNoInput;
    public EditText descInput;
    public ImageView reportPhotoView;
    public Spinner categorySpinner;
    /**
     * Intent extras of the launching screen; uploadReport reads the int under "busno" from them.
     */
    public Bundle extras;
    public SharedPreferences prefs;
    public String userId;
    public FontProvider fontManager;
    /**
     * A value of 1 selects Unicode strings and the Pyidaungsu typeface; any other value selects
     * Zawgyi strings, the Zawgyi typeface and Zawgyi category names in the spinner.
     */
    public int fontMode;
    /**
     * Stays empty until a picked photo has been written and decoded; while empty, uploadReport
     * passes null for both photo parts.
     */
    public String imagePath = "";
    /**
     * Paths returned by the picker, cleared before each new result is read.
     */
    public List<String> imagePaths = new ArrayList<>();
    public AlertDialog.Builder alertBuilder;
    public ApiClient apiClient;
    public String expireDateText;
    public Date currentDate;
    public Date expireDate;
    /**
     * Normalized bus number; it stays empty until the field loses focus or an upload runs with the
     * field disabled, and the upload refuses an empty value.
     */
    public String busNo = "";
    /**
     * Server id for busNo, or 0 when the number is unknown or is "All"; it is sent as the second
     * bus id field.
     */
    public int busId;
    /**
     * Category names in server order, so index i here matches index i in categories.
     */
    public List<String> categoryNames = new ArrayList<>();
    /**
     * Zawgyi forms of categoryNames, built index for index and filled only when fontMode is not 1.
     */
    public List<String> convertedCategoryNames = new ArrayList<>();
    public SpinnerAdapter adapter;
    public List<BusNumber> categories = new ArrayList<>();
    /**
     * Builds the form. The expiry check comes first, but the layout and listeners are still set up
     * beneath the dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fontManager = new FontProvider(getAssets());

        // Every stored value is read once here; later code uses these fields rather than reading
        // the preferences again.
        prefs = getSharedPreferences("ygnbusreport",MODE_PRIVATE);
        fontMode = prefs.getInt("userfont",0);
        userId = prefs.getString("id",null);
        expireDateText = prefs.getString("expireDate",null);
        currentDate = new Date();
        // The stored text is parsed with the Date string constructor, so it must be in a form that
        // constructor accepts.
        expireDate = new Date(expireDateText);

        alertBuilder = new AlertDialog.Builder(this);

        // A negative compareTo means the expiry lies before now. The dialog cannot be cancelled,
        // so OK is the only way out of it.
        if (expireDate.compareTo(currentDate) < 0){
            alertBuilder.setTitle("Warning")
                    .setMessage("Session expired! Login again")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Putting null for a key removes it, so the name, id, token and expiry
                            // are all cleared together.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("name",null);
                            editor.putString("id",null);
                            editor.putString("token",null);
                            editor.putString("expireDate",null);
                            editor.apply();
                            // The userId field still holds the id read in onCreate, so the revoke
                            // request can name the user even though the stored id was just
                            // removed.
                            revokeFacebookPermissions();
                            Intent intent = new Intent(UploadPhase2.this,Login.class);
                            // Clearing the task means Back cannot return to this form after
                            // logging out.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });
            alertBuilder.create().show();
        }

        setContentView(R.layout.activity_upload_phase2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Detail");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        extras = getIntent().getExtras();

        // Must exist before loadCategories runs, and is also used by the validate and upload
        // calls.
        apiClient = new ApiClient(getApplicationContext());


        categoryTitleView = (TextView) findViewById(R.id.tv_category_title);
        busNoTitleView = (TextView) findViewById(R.id.tv_bus_no_title);
        descTitleView = (TextView) findViewById(R.id.tv_desc_title);
        busAllView = (TextView) findViewById(R.id.tv_bus_all);

        uploadButton = (ImageView) findViewById(R.id.iv_upload_up2);
        pickImageButton = (ImageView) findViewById(R.id.iv_pick_image);

        busNoInput = (EditText) findViewById(R.id.et_bus_no_up2);
        descInput = (EditText) findViewById(R.id.et_desc_up2);

        categorySpinner = (Spinner) findViewById(R.id.sp_category_up2);

        reportPhotoView = (ImageView) findViewById(R.id.iv_report_photo);

        // Asynchronous; the spinner stays empty until the reply arrives, and the upload handler
        // then finds no selected item.
        loadCategories();

        if (fontMode == 1){
            categoryTitleView.setText(getResources().getString(R.string.category_title_unicode));
            busNoTitleView.setText(getResources().getString(R.string.bus_no_title_unicode));
            descTitleView.setText(getResources().getString(R.string.desc_title_unicode));
            busAllView.setText(getResources().getString(R.string.bus_all_unicode));
            categoryTitleView.setTypeface(fontManager.getPyidaungsuTypeface());
            busNoTitleView.setTypeface(fontManager.getPyidaungsuTypeface());
            descTitleView.setTypeface(fontManager.getPyidaungsuTypeface());
            busAllView.setTypeface(fontManager.getPyidaungsuTypeface());
        }
        else{
            categoryTitleView.setText(getResources().getString(R.string.category_title_zawgyi));
            busNoTitleView.setText(getResources().getString(R.string.bus_no_title_zawgyi));
            descTitleView.setText(getResources().getString(R.string.desc_title_zawgyi));
            busAllView.setText(getResources().getString(R.string.bus_all_zawgyi));
            categoryTitleView.setTypeface(fontManager.getZawgyiTypeface());
            busNoTitleView.setTypeface(fontManager.getZawgyiTypeface());
            descTitleView.setTypeface(fontManager.getZawgyiTypeface());
            busAllView.setTypeface(fontManager.getZawgyiTypeface());
        }

        // Text set from code does not move focus, so busNo is not updated here; the upload handler
        // sets it to "All" because the field is then disabled.
        busAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                busNoInput.setText("All");
                busNoInput.setEnabled(false);
            }
        });

        // Re-enables and clears the field. busNo keeps its old value until the field next loses
        // focus.
        busNoTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                busNoInput.setEnabled(true);
                busNoInput.setText("");
            }
        });

        // Normalizes the typed bus number to the "XX-NNNN" form and looks up its id
        busNoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Work happens only when focus leaves the field, not when it arrives.
                if (!hasFocus){
                    // "All" or an empty field goes to the last branch, which sets busNo to "All"
                    // and busId to 0.
                    if (!busNoInput.getText().toString().equals("All") && !busNoInput.getText().toString().equals("")){
                        // One or two characters are too short for the forms below and are kept as typed.
                        if (busNoInput.getText().toString().replace(" ","").length() < 3) {
                            busNo = busNoInput.getText().toString().replace(" ","").toUpperCase();
                        }
                        else if (busNoInput.getText().toString().replace(" ","").charAt(2) == '-' || busNoInput.getText().toString().replace(" ","").charAt(1) == '-') {
                            busNo = busNoInput.getText().toString();
                            busNo = busNo.toUpperCase();
                            busNo = busNo.replace(" ","");
                        }
                        else if (busNoInput.getText().toString().replace(" ","").charAt(2) == '/' || busNoInput.getText().toString().replace(" ","").charAt(1) == '/') {
                            busNo = busNoInput.getText().toString().replace(" ", "");
                            busNo = busNo.replace('/','-');
                            busNo = busNo.toUpperCase();
                            busNo = busNo.replace(" ","");
                        }
                        else if (busNoInput.getText().toString().replace(" ", "").charAt(2) == '.' || busNoInput.getText().toString().replace(" ", "").charAt(1) == '.'){
                            busNo = busNoInput.getText().toString().replace(" ", "");
                            busNo = busNo.replace('.','-');
                            busNo = busNo.toUpperCase();
                            busNo = busNo.replace(" ","");
                        }
                        else if (busNoInput.getText().toString().replace(" ","").toUpperCase().charAt(1) >= 'A' && busNoInput.getText().toString().replace(" ","").toUpperCase().charAt(1) <= 'Z'){
                            busNo = busNoInput.getText().toString().replace(" ","").substring(0,2) + "-" +busNoInput.getText().toString().replace(" ","").substring(2);
                            busNo = busNo.toUpperCase();
                            busNo = busNo.replace(" ","");
                        }
                        else if (busNoInput.getText().toString().replace(" ","").toUpperCase().charAt(0) >= 'A' && busNoInput.getText().toString().replace(" ","").toUpperCase().charAt(0) <= 'Z'){
                            busNo = busNoInput.getText().toString().replace(" ","").substring(0,1) + "-" +busNoInput.getText().toString().replace(" ","").substring(1);
                            busNo = busNo.toUpperCase();
                            busNo = busNo.replace(" ","");
                        }
                        else{
                            busNo = busNoInput.getText().toString().replace(" ","").toUpperCase();
                        }
                        // The reply arrives later on the main thread and is the only place busId
                        // is set for a typed number; until then busId keeps its earlier value.
                        apiClient.createService(MainService.class).validate(busNo).enqueue(new Callback<BusIdListResponse>() {
                            @Override
                            public void onResponse(Call<BusIdListResponse> call, Response<BusIdListResponse> response) {
                                // An error reply or an empty result list means the number is not
                                // known, and busId is set to 0. Otherwise the first match is used.
                                if (response.body() == null || response.body().getBusIds().isEmpty()){
                                    busId = 0;
                                }
                                else{
                                    busId = response.body().getBusIds().get(0).getId();
                                }
                            }

                            @Override
                            public void onFailure(Call<BusIdListResponse> call, Throwable t) {
                                // A failed call is only logged and leaves busId unchanged.
                                Log.i("hello",t.toString());
                            }
                        });
                    }
                    else{
                        busNo = "All";
                        busId = 0;
                    }
                }
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays 0 unless all three fields are filled, in which case it is replaced by the
                // id of the selected category.
                int categoryId = 0;
                // With no categories loaded nothing is selected, and the category counts as empty.
                String category = categorySpinner.getSelectedItem() == null ? "" : categorySpinner.getSelectedItem().toString();
                // A category or the "all" label that locks the field to "All" moves no focus, so
                // the focus listener has not set busNo for it.
                if (!busNoInput.isEnabled()) {
                    // Covers the case where a spinner entry or the "all" label locked the field.
                    busNo = "All";
                    busId = 0;
                }
                // Works on a copy, so the Zawgyi conversion below never changes busNo itself.
                String bus = busNo;
                String desc = descInput.getText().toString();

                // Bus number, description and category must all be non-empty; otherwise the
                // warning below is shown and nothing is sent.
                if (!bus.isEmpty() && !desc.isEmpty() && !category.isEmpty()) {
                    // Zawgyi spinner text comes from convertedCategoryNames, whose indices line up
                    // with categories, so the id is found by that index. Unicode text is looked up
                    // in categoryNames instead.
                    if (FontConverter.isZawgyi(category)) {
                        Log.i("hello world",category + " " + convertedCategoryNames.get(convertedCategoryNames.indexOf(category)));
                        categoryId = categories.get(convertedCategoryNames.indexOf(category)).getId();
                        // The category name is always sent in Unicode, whichever font the spinner
                        // showed.
                        category = FontConverter.zawgyiToUnicode(category);
                    }
                    else {
                        categoryId = categories.get(categoryNames.indexOf(category)).getId();
                    }
                    // Typed bus number and description are likewise converted, so the server
                    // receives Unicode text.
                    if (FontConverter.isZawgyi(bus)){
                        bus = FontConverter.zawgyiToUnicode(bus);
                    }
                    if (FontConverter.isZawgyi(desc)){
                        desc = FontConverter.zawgyiToUnicode(desc);
                    }
                    uploadReport(categoryId, category, bus, desc);
                }else {
                    // The shared builder is set up again here, replacing the title and message
                    // left over from earlier dialogs.
                    alertBuilder.setTitle("Warning")
                            .setMessage("Fields must not be empty")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertBuilder.create().show();
                }
            }
        });

        pickImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker returns at most one image, and the request code 2000 is the value
                // onActivityResult checks for.
                Intent intent = new Intent(UploadPhase2.this, AlbumSelectActivity.class);
                //set limit on number of images that can be selected
                intent.putExtra("limit", 1);

                startActivityForResult(intent, 2000);
            }
        });

        categorySpinner.setOnItemSelectedListener(this);
    }

    /**
     * Handles only the picker result. The chosen image is decoded, turned to its EXIF orientation,
     * scaled, written to the public DCIM folder under its own file name, and then shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing intent changes nothing, so an earlier photo stays
        // selected.
        if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
            imagePaths.clear();
            ArrayList<Image> images = data.getParcelableArrayListExtra("images");
            for(int i = 0, l = images.size(); i < l; i++) {
                imagePaths.add(images.get(i).path);

                // The copy keeps the source's file name; for "/x/y/pic.jpg" the name is "pic.jpg".
                int lastIndexOfSlash = imagePaths.get(i).lastIndexOf("/");

                String imagePathName = imagePaths.get(i).substring(lastIndexOfSlash + 1);
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(i));
                    File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    // FileOutputStream replaces any file of that name already in DCIM.
                    File file = new File(sdCard,imagePathName);
                    try{
                        ExifInterface exif = new ExifInterface(imagePaths.get(i));
                        // Images without an orientation tag are treated as normal.
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        // rotateBitmap returns the source itself for normal or unknown
                        // orientation, and null when it runs out of memory; a null makes the
                        // scaling below throw, which the inner catch logs.
                        Bitmap rotatedBitmap = rotateBitmap(bitmap,orientation);

                        // Orientation 6 is a 90 degree rotation. rotateBitmap makes that image
                        // 1000x600, and it is then scaled here to 600x1000. Orientations up to 4
                        // (normal, 180 degrees and the two flips) keep the landscape shape and are
                        // scaled to 1000x600. The others turn it a quarter and are scaled to
                        // 600x1000.
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                            FileOutputStream out = new FileOutputStream(file);
                            Bitmap converted = Bitmap.createScaledBitmap(rotatedBitmap,600,1000 , true);
                            // JPEG at quality 100, so the only size reduction comes from the
                            // scaling to 1000 by 600 or 600 by 1000.
                            converted.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                        } else if (orientation < ExifInterface.ORIENTATION_TRANSPOSE){
                            FileOutputStream out = new FileOutputStream(file);
                            Bitmap converted = Bitmap.createScaledBitmap(rotatedBitmap,1000, 600 , true);
                            converted.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                        }
                        else{
                            FileOutputStream out = new FileOutputStream(file);
                            Bitmap converted = Bitmap.createScaledBitmap(rotatedBitmap,600, 1000 , true);
                            converted.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                        }

                    }catch(Exception e){
                        // A failure here is only logged; the decode below then decides whether a
                        // photo is kept.
                        Log.i("ooo",e.toString());
                    }

                    // Decoding the written copy is a check that the write worked; a file that is
                    // missing or unreadable gives null.
                    Bitmap tempBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    // imagePath is set only when the written copy decodes, so it never names a
                    // file that was not written.
                    if (tempBitmap != null){
                        reportPhotoView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                        imagePath = file.getPath();
                    }else{
                        Toast.makeText(getApplicationContext(),"Error Picking Photos", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Applies the EXIF orientation; the result is scaled to 1000x600, or 600x1000 for a 90 degree rotation
    public static Bitmap rotateBitmap(Bitmap source, int orientation) {
        // A new bitmap is built from a matrix chosen by the orientation. Normal and unknown values
        // return the source at once, without scaling or recycling.
        Bitmap bm=null;
        Matrix matrix = new Matrix();
        boolean rotate90 = false;
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return source;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                // A negative x scale mirrors the image left to right.
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            // Only this case sets rotate90. The image is scaled to 600x1000 before rotating, giving a
            // 1000x600 result. ROTATE_270 is scaled to 1000x600 and becomes 600x1000.
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                rotate90=true;
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            // For ROTATE_270 the image is scaled to 1000x600 first and the -90 degree turn gives
            // 600x1000.
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return source;
        }
        // Scaling happens before the matrix is applied, so the matrix always works on a 1000x600
        // or 600x1000 bitmap rather than on the full-size photo.
        try {
            if(rotate90){
                Bitmap resizeBitmap=Bitmap.createScaledBitmap(source, 600, 1000, true);
                bm = Bitmap.createBitmap(resizeBitmap, 0, 0, resizeBitmap.getWidth(), resizeBitmap.getHeight(), matrix, false);
                Log.i("iii",bm.getWidth()+" "+bm.getHeight());
            }
            else{
                Bitmap resizeBitmap=Bitmap.createScaledBitmap(source, 1000, 600, true);
                bm = Bitmap.createBitmap(resizeBitmap, 0, 0, resizeBitmap.getWidth(), resizeBitmap.getHeight(), matrix, false);
            }

            // The source is recycled once a new bitmap exists, so callers must not use the bitmap
            // they passed in after this call.
            source.recycle();
            return bm;
        }
        catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            bm=null;
            // Null signals running out of memory; the source is not recycled in that case.
            return bm;
        }
    }

    /**
     * Shows a non-cancellable "Uploading..." dialog, wraps each value as a multipart form part and
     * posts them; both callbacks dismiss the dialog.
     */
    public void uploadReport(int categoryId, String category, String bus, String desc){

        alertBuilder.setTitle("Status")
                .setMessage("Uploading...")
                .setCancelable(false);
        final AlertDialog dialog = alertBuilder.create();
        dialog.show();

        // Bundle.getInt gives 0 when the caller set no "busno" extra.
        RequestBody busIdParam = RequestBody.create(MediaType.parse("multipart/form-data"), extras.getInt("busno")+"");
        // Sent next to the intent's bus id, carrying the id found for the typed number, or 0.
        RequestBody fakeBusIdParam = RequestBody.create(MediaType.parse("multipart/form-data"), busId+"");
        RequestBody userIdParam = RequestBody.create(MediaType.parse("multipart/form-data"), userId);
        RequestBody busNoParam = RequestBody.create(MediaType.parse("multipart/form-data"), bus);
        RequestBody categoryParam = RequestBody.create(MediaType.parse("multipart/form-data"), category);
        RequestBody categoryIdParam = RequestBody.create(MediaType.parse("multipart/form-data"), categoryId+"");
        RequestBody descParam = RequestBody.create(MediaType.parse("multipart/form-data"),  desc);

        RequestBody picParam;
        MultipartBody.Part reportImageParam;
        // With no photo, both the file part and the name part are passed as null.
        if (imagePath.isEmpty()){
            picParam = null;
            reportImageParam = null;
        }
        else {
            // The file under "picture" carries the saved copy's name, and picParam sends that same
            // name as a separate text part.
            File file = new File(""+imagePath);
            RequestBody reportImage = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            reportImageParam = MultipartBody.Part.createFormData("picture", file.getName(), reportImage);
            String picName = file.getName();
            picParam = RequestBody
                    .create(MediaType.parse("multipart/form-data"), picName);
        }

        // The argument order must match the parameter order of MainService.post.
        apiClient.createService(MainService.class)
                .post(busIdParam,fakeBusIdParam,userIdParam,busNoParam, categoryParam, categoryIdParam,
                        descParam, picParam, reportImageParam)
                .enqueue(new Callback<HashMap<String, String>>() {
                    @Override
                    public void onResponse(Call<HashMap<String, String>> call, Response<HashMap<String, String>> response) {
                        // An error reply only closes the dialog, leaving the form filled so the
                        // user can try again.
                        dialog.dismiss();
                        // Any non-empty "status" value counts as success. The task is cleared and
                        // MainActivity becomes the only screen. An error reply has no body.
                        if (response.body() != null && !TextUtils.isEmpty(response.body().get("status"))){
                            Intent intent = new Intent(UploadPhase2.this,MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(Call<HashMap<String, String>> call, Throwable t) {
                        dialog.dismiss();
                        // A network failure keeps the user on the form with the entered values
                        // intact.
                        Toast.makeText(getApplicationContext(),"Connection Failure", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Asks the server for the category list and fills the spinner when the reply arrives. The
     * lists are appended to, never cleared, so each call adds every name again.
     */
    public void loadCategories(){
        apiClient.createService(MainService.class).getCategory().enqueue(new Callback<BusNumberListResponse>() {
            @Override
            public void onResponse(Call<BusNumberListResponse> call, Response<BusNumberListResponse> response) {
                // An error reply has no body and, like a failure, leaves the spinner empty.
                if (response.body() == null) return;
                categories.addAll(response.body().getBusNumbers());
                for (int i=0; i<categories.size();i++){
                    categoryNames.add(categories.get(i).getName());
                }
                // In Unicode mode the names are shown as they are; otherwise a Zawgyi list is
                // built in the same order, so the upload handler can map spinner text back to a
                // category by index.
                if (fontMode == 1){
                    adapter = new SpinnerAdapter(getApplicationContext(),R.layout.my_spinner_style,categoryNames,fontMode);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    categorySpinner.setAdapter(adapter);
                }
                else{
                    for (int i=0;i<categoryNames.size();i++){
                        convertedCategoryNames.add(FontConverter.unicodeToZawgyi(categoryNames.get(i)));
                    }
                    adapter = new SpinnerAdapter(getApplicationContext(),R.layout.my_spinner_style,convertedCategoryNames,fontMode);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    categorySpinner.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<BusNumberListResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Sends a Graph API DELETE for this user's permissions. The callback runs on completion
     * whatever the result, so the local token is cleared and the login manager logged out even if
     * the server rejects the request.
     */
    public void revokeFacebookPermissions() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + userId + "/permissions/", null,
                    HttpMethod.DELETE, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    AccessToken.setCurrentAccessToken(null);
                    LoginManager.getInstance().logOut();
                }
            }).executeAsync();
        }
    }

    /**
     * position is the spinner index, in server order. Positions 2, 3, 4, 11 and 14 set the field
     * to "All", disable it and make the title not clickable; 0, 1, 9, 10, 12 and 13 clear and
     * enable it and leave the "all" label not clickable; 5, 6 and 8 clear and enable it with both
     * labels clickable; 7 enables it but keeps its text. Other positions change nothing.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (position){
            case 0:
                busNoInput.setText("");
                busNoInput.setEnabled(true);
                busNoTitleView.setClickable(true);
                busAllView.setClickable(true);
                // The later call wins, so the "all" label ends up not clickable for this entry.
                busAllView.setClickable(false);
                break;
            case 1:
                busNoInput.setText("");
                busNoInput.setEnabled(true);
                busNoTitleView.setClickable(true);
                busAllView.setClickable(true);
                busAllView.setClickable(false);
                break;
            case 2:
                busNoTitleView.setClickable(true);
                busAllView.setClickable(true);
                busNoTitleView.setClickable(false);
                busNoInput.setText("All");
                busNoInput.setEnabled(false);
                break;
            case 3:
                busNoTitleView.setClickable(true);
                busAllView.setClickable(true);
                busNoTitleView.setClickable(false);
                busNoInput.setText("All");
                busNoInput.setEnabled(false);
                break;
            case 4:
                busNoTitleView.setClickable(true);
                busAllView.setClickable(true);
                busNoTitleView.setClickable(false);
                busNoInput.setText("All");
                busNoInput.setEnabled(false);
                break;
            case 5:
                busNoInput.setText("");
                busNoInput.setEnabled(true);
                busNoTitleView.setClickable(true);
                busAllView.setClickable(true);
                break;
            case 6:
                busNoInput.setText("");
                busNoInput.setEnabled(true);
                busNoTitleView.setClickable(true);
                busAllView.setClickable(true);
                break;
            case 7:
                busNoInput.setEnabled(true);
                busNoTitleView.setClickable(true);
                busAllView.setClickable(true);
                break;
            case 8:
                busNoInput.setText("");
                busNoInput.setEnabled(true);
                busNoTitleView.setClickable(true);
                busAllView.setClickable(true);
                break;
            case 9:
                busNoInput.setText("");
                busNoInput.setEnabled(true);
                busNoTitleView.setClickable(true);
                busAllView.setClickable(true);
                busAllView.setClickable(false);
                break;
            case 10:
                busNoInput.setText("");
                busNoInput.setEnabled(true);
                busNoTitleView.setClickable(true);
                busAllView.setClickable(true);
                busAllView.setClickable(false);
                break;
            case 11:
                busNoTitleView.setClickable(true);
                busAllView.setClickable(true);
                busNoTitleView.setClickable(false);
                busNoInput.setText("All");
                busNoInput.setEnabled(false);
                break;
            case 12:
                busNoInput.setText("");
                busNoInput.setEnabled(true);
                busNoTitleView.setClickable(true);
                busAllView.setClickable(true);
                busAllView.setClickable(false);
                break;
            case 13:
                busNoInput.setText("");
                busNoInput.setEnabled(true);
                busNoTitleView.setClickable(true);
                busAllView.setClickable(true);
                busAllView.setClickable(false);
                break;
            case 14:
                busNoTitleView.setClickable(true);
                busAllView.setClickable(true);
                busNoTitleView.setClickable(false);
                busNoInput.setText("All");
                busNoInput.setEnabled(false);
                break;
        }
    }

    /**
     * Required by the listener interface; the field keeps its state when the selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
