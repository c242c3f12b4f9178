/*
 * Runs a collage editor screen. It lists every image in the device MediaStore as thumbnails in a
 * strip at the bottom. A tapped image is scaled to screen size as the background. Up to three
 * drawable stickers can be laid over it, then dragged, pinched, reordered or removed, and on save
 * they are painted into the background, written as a JPEG to external storage and registered back
 * into the MediaStore. Loading and saving run in AsyncTasks that fill the shared _listData and
 * _adapter, and every edit goes through _itemManager, a map from z-index strings "1" up to
 * _itemCount, with the control panel icons redrawn from it after each change. The stack stays
 * contiguous, because overlays are added at the top and only the top one is removed. Saving needs
 * a selected background and at least one overlay.
 */
package storyboard.mycollage.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import storyboard.mycollage.R;
import storyboard.mycollage.adapter.GalleryAdapter;
import storyboard.mycollage.adapter.ItemGalleryAdapter;
import storyboard.mycollage.view.CustomAlertDialog;
import storyboard.mycollage.view.CustomConfirmDialog;
import storyboard.mycollage.view.CustomDialog;
import storyboard.mycollage.view.CustomHelpDialog;
import storyboard.mycollage.view.CustomProgressDialog;
import storyboard.util.image.ImageUtil;

public class SelectImage extends Activity {
    /**
     * Root of external storage, used as the directory MergeImageTask writes the saved JPEG into.
     */
    public static final String PATH = Environment.getExternalStorageDirectory()
            .toString();
    public static final String TAG = "SelectImage";
    /**
     * Id given to _layout, which the close button's ABOVE rule refers to.
     */
    private static final int LAYOUT_GALLERY_ID = 1;
    /**
     * Shorthand for layout sizes, used both for RelativeLayout params in onCreate and LinearLayout
     * params for the gallery and overlays.
     */
    private static final int FP = LayoutParams.FILL_PARENT;
    private static final int WP = LayoutParams.WRAP_CONTENT;
    /**
     * Most overlays on screen at once: setParts refuses a fourth, and setControlPanelIcon
     * subtracts _itemCount from it to find empty icon slots.
     */
    private static final int LIMIT_COUNT = 3;
    private TextView _messageView;
    private LinearLayout _layout;
    private Gallery _gallery;
    /**
     * One single-entry map per MediaStore image, keyed by file path with its thumbnail as value;
     * list position equals gallery position, so onItemClick reads the path back as the map's only
     * key.
     */
    private List<Map<String, Bitmap>> _listData = new ArrayList<Map<String, Bitmap>>();
    private GalleryImageTask _galleryTask;
    private GalleryAdapter _adapter;
    private MergeImageTask _mergeTask;
    private Context _context;
    /**
     * Display size in pixels, used to scale the background and to centre new overlays; the
     * thumbnail size is a quarter of each side.
     */
    private int _screenWidth, _screenHeight, _thumbW, _thumbH;
    private ImageView _imageView;
    /**
     * Screen-sized, mutable copy of the chosen image. The save draws overlays straight into it,
     * and it is recycled when another image is picked.
     */
    private Bitmap _mainBmp;
    private Handler _handler;
    /**
     * Becomes true on the first background selection and stays true; saving is refused while
     * false, and the first selection also removes the hint text.
     */
    private boolean _isSelectImage = false;
    /**
     * Whether the thumbnail strip is slid in. The strip keeps receiving touches after its
     * slide-out animation, so gallery clicks are ignored while this is false.
     */
    private boolean _isGalleryOpen = true;
    /**
     * Shared by all overlays: set by checkSwapLayer when a touch on the top overlay landed on a
     * lower one, and cleared by the next onTouchEvent, which then forwards that event to
     * _siblings.
     */
    private boolean _isSwap = false;
    /**
     * Last lower overlay examined by checkSwapLayer; after a swap it is the newly promoted top
     * overlay that receives the forwarded event.
     */
    OverlayView _siblings = null;
    private Animation _anim_fadeIn;
    private Animation _anim_fadeOut;
    private Animation _gallery_In;
    private Animation _gallery_Out;
    /**
     * Names of the three overlay slot fields, walked in this order to pick the first free slot.
     * Class.getField finds only public fields, so the slots must stay public for the lookup in
     * setParts to work.
     */
    String[] _itemNameList = { "_overlay1", "_overlay2", "_overlay3" };
    /**
     * Overlay slots; null marks a free slot, and the removal and save paths set them back to null.
     */
    public OverlayView _overlay1  = null;
    public OverlayView _overlay2  = null;
    public OverlayView _overlay3  = null;
    /**
     * Stack of overlays keyed by z-index as a decimal string: "1" is the bottom and
     * Integer.toString(_itemCount) the top. Code walks it by number from 1 to size, and swaps
     * rewrite both entries so each key matches its view's getZindex().
     */
    private SortedMap<String, OverlayView> _itemManager;
    /**
     * Number of overlays on screen, which is also the z-index and key of the top overlay; zero
     * means the map is empty.
     */
    private int _itemCount = 0;
    private RelativeLayout _control_panel, _main_frame;
    private ItemGalleryAdapter _itemAdapter;
    /**
     * Drawable ids offered as stickers, shared by the picker dialog and its adapter; OverlayView
     * needs each one to resolve to a BitmapDrawable.
     */
    private Integer[] _itemList = { R.drawable.item_star, R.drawable.item_hige,
            R.drawable.item_sunglass, R.drawable.item_unco,
            R.drawable.item_hagedura, R.drawable.item_mask,
            R.drawable.item_hat, R.drawable.item_eye_mask,
            R.drawable.item_bow_tie };
    /**
     * Control panel icons: _layer3 always shows the top overlay, _layer2 the one just below it,
     * and _layer1 the bottom one when three are placed.
     */
    private ImageView _layer1, _layer2, _layer3;
    private ImageButton _closeBackGroundGallery;

    /**
     * Pixel width of the spacer drawable, used as the edge length of every icon; thumbnails are
     * shrunk so neither side exceeds it.
     */
    private float _iconSize;

    /**
     * Consumes Back and Search by returning true, so neither key reaches the activity and Back
     * never finishes this screen; every other key takes the normal dispatch path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            ret = true;
            break;
        case KeyEvent.KEYCODE_SEARCH:
            ret = true;
            break;
        default:
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.edit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the four edit menu items and reports every selection as handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.item_select:
            // Only replays the slide-in when the strip is closed, so repeated taps do not restart
            // it.
            if (!_isGalleryOpen) {
                _isGalleryOpen = true;
                _gallery_In = AnimationUtils.loadAnimation(_context,
                        R.anim.gallery_in);
                // Once the strip has slid in, the close button fades back in above it.
                _gallery_In.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        _anim_fadeIn = AnimationUtils.loadAnimation(_context,
                                R.anim.fade_in2);
                        _closeBackGroundGallery.startAnimation(_anim_fadeIn);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                // Keeps the strip at the animation's end position instead of snapping back to its
                // layout position.
                _gallery_In.setFillAfter(true);

                _layout.startAnimation(_gallery_In);
            }
            break;
        case R.id.item_save:
            // Order of checks: no background gives one alert, a background with zero overlays
            // gives another, and only both present start the merge.
            if (!_isSelectImage) {
                CustomAlertDialog alertDialog = new CustomAlertDialog(_context,
                        R.string.msg4, R.drawable.dialog_icon_error);
                alertDialog.setCancelable(false);
                alertDialog.show();
            } else {
                if (_itemCount == 0) {
                    CustomAlertDialog alertDialog = new CustomAlertDialog(
                            _context, R.string.msg5,
                            R.drawable.dialog_icon_error);
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                } else {
                    mergeImage();
                }
            }
            break;
        case R.id.item_help:
            CustomHelpDialog helpDialog = new CustomHelpDialog(_context);
            helpDialog.setCancelable(false);
            helpDialog.show();
            break;
        case R.id.item_close:
            // Sends the whole task to the background without finishing the activity, so the
            // collage in progress is kept.
            moveTaskToBack(true);
            break;
        }
        return true;

    }

    /**
     * Builds the editing screen: window flags first, then the layout, then the close button, hint
     * text and strip added in code to main_frame, and finally the background gallery load.
     * requestWindowFeature has to come before setContentView, as Android requires.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _context = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        _handler = new Handler();
        setContentView(R.layout.select_image);
        _main_frame = (RelativeLayout) findViewById(R.id.main_frame);
        _control_panel = (RelativeLayout) findViewById(R.id.control_panel);
        // Control panel starts hidden; its icons are filled by setControlPanelIcon as overlays are
        // added.
        _control_panel.setVisibility(View.INVISIBLE);
        _layer1 = (ImageView) findViewById(R.id.icon_layer1);
        _layer2 = (ImageView) findViewById(R.id.icon_layer2);
        _layer3 = (ImageView) findViewById(R.id.icon_layer3);
        // Built in code so it can be anchored above the strip, which is also created in code.
        _closeBackGroundGallery = new ImageButton(_context);
        _closeBackGroundGallery.setBackgroundResource(R.drawable.btn_gallery_close);
        _closeBackGroundGallery.setVisibility(View.INVISIBLE);

        
        // Slides the strip out and fades the button out; clearing _isGalleryOpen stops clicks on
        // the hidden strip from replacing the background.
        _closeBackGroundGallery.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                _anim_fadeOut = AnimationUtils.loadAnimation(_context,
                        R.anim.fade_out2);
                _closeBackGroundGallery.startAnimation(_anim_fadeOut);
                _isGalleryOpen = false;
                _gallery_Out = AnimationUtils.loadAnimation(_context,
                        R.anim.gallery_out);
                _gallery_Out.setFillAfter(true);
                _layout.startAnimation(_gallery_Out);

            }
        });

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Leaves 10 px to the right and below, so the button sits just above the strip's right
        // end.
        lp.setMargins(0, 0, 10, 10);
        // Anchors the close button above _layout.
        lp.addRule(RelativeLayout.ABOVE, LAYOUT_GALLERY_ID);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        _main_frame.addView(_closeBackGroundGallery, lp);

        // Decoded only to measure it; the spacer's width becomes the square size of each control
        // panel icon.
        Bitmap spacerBmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_item_spacer);
        _iconSize = spacerBmp.getWidth();

        // Centred hint shown until the first background is chosen; the click handler removes it
        // once.
        _messageView = new TextView(this);
        _messageView.setText(getResources().getString(R.string.msg1));

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        _main_frame.addView(_messageView, lp1);

        _imageView = (ImageView) findViewById(R.id.imageView1);

        // 設定値の取得
        _screenWidth = getResources().getDisplayMetrics().widthPixels;
        _screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Thumbnails are a quarter of the screen each way, e.g. a 480x800 display gives 120x200
        // thumbnails.
        _thumbW = _screenWidth / 4;
        _thumbH = _screenHeight / 4;

        // Layoutクラスの生成
        _layout = new LinearLayout(this);
        // Must match the ABOVE rule set on the close button's params, or the button loses its
        // anchor.
        _layout.setId(LAYOUT_GALLERY_ID);
        // Alpha 102 of 255 gives a translucent black band behind the thumbnails.
        _layout.setBackgroundColor(Color.argb(102, 0, 0, 0));

        // Layoutクラスの追加
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(FP, WP);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        _main_frame.addView(_layout, lp2);

        // Galleryクラスの生成
        _gallery = new Gallery(this);
        _itemAdapter = new ItemGalleryAdapter(this, _itemList);

        // Galleryクラスに設定するためのアダプタークラスの生成
        // Galleryクラスに画像を割り当て
        _galleryTask = new GalleryImageTask(this);
        // Loads _listData and creates _adapter off the UI thread; gallery clicks and the save both
        // rely on this task having finished.
        _galleryTask.execute();

        _itemManager = new TreeMap<String, OverlayView>();
        // クリックイベントの設定
        _gallery.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, View view,
                    final int position, long id) {
                // The new thread only posts to _handler, which was created on the UI thread, so
                // the decode and scaling themselves run on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        _handler.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (_isGalleryOpen) {
                                        // Each list entry holds exactly one key, the file path, so
                                        // element 0 of the key set is that path.
                                        String imgPath = (String) _listData
                                                .get(position).keySet()
                                                .toArray()[0];
                                        FileInputStream fis = new FileInputStream(imgPath);
                                        Bitmap orgBitmap = BitmapFactory
                                                .decodeStream(fis);
                                        fis.close();
                                        int orgWidth = orgBitmap.getWidth();
                                        int orgHeight = orgBitmap.getHeight();
                                        float scaleWidth = ((float) _screenWidth)
                                                / orgWidth;
                                        float scaleHeight = ((float) _screenHeight)
                                                / orgHeight;
                                        // うま〜く、大きさ調整
                                        Matrix matrix = new Matrix();
                                        matrix.postScale(scaleWidth,
                                                scaleHeight);
                                        // The previous background is recycled before being
                                        // replaced, so nothing may still draw from the old bitmap.
                                        if (_mainBmp != null) {
                                            _mainBmp.recycle();
                                        }
                                        // The hint view is still attached only before the first
                                        // selection, so it is removed just once.
                                        if (!_isSelectImage) {
                                            _main_frame
                                                    .removeView(_messageView);
                                        }
                                        _mainBmp = Bitmap.createBitmap(
                                                orgBitmap, 0, 0, orgWidth,
                                                orgHeight, matrix, true);
                                        // A scale of 1 hands back the decoded, immutable bitmap,
                                        // which the save could not draw into.
                                        if (!_mainBmp.isMutable()) {
                                            _mainBmp = _mainBmp.copy(
                                                    Bitmap.Config.ARGB_8888, true);
                                        }
                                        // Fresh animations each time, since the same instances are
                                        // also started on the panel and close button below.
                                        _anim_fadeIn = AnimationUtils
                                                .loadAnimation(_context,
                                                        R.anim.fade_in);
                                        _anim_fadeOut = AnimationUtils
                                                .loadAnimation(_context,
                                                        R.anim.fade_out);
                                        // imageViewにセット
                                        _imageView
                                                .startAnimation(_anim_fadeOut);
                                        _imageView.setVisibility(View.INVISIBLE);
                                        _imageView.setImageBitmap(_mainBmp);
                                        _imageView.startAnimation(_anim_fadeIn);

                                        // Set after the new background is in place, which lets the
                                        // save menu item proceed.
                                        _isSelectImage = true;
                                        _control_panel
                                                .startAnimation(_anim_fadeIn);
                                        _closeBackGroundGallery.startAnimation(_anim_fadeIn);

                                    }
                                } catch (IOException e) {
                                    // Only IOException from opening or closing the stream is
                                    // caught; the current background then stays unchanged.
                                    Log.e(TAG, e.getMessage());
                                }

                            }
                        });
                    }
                }).start();
            }

        });

    }

    /**
     * Appends one entry per image in the external MediaStore to _listData, each a path with a
     * thumbnail built by ImageUtil.file2bmp at _thumbW x _thumbH. It appends without clearing, so
     * a caller rebuilding the list must clear it first; an empty query adds nothing.
     */
    private void setListData() {
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                null);
        // Starts at the first row and walks by count, reading the current row and then advancing,
        // so every row is visited once.
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            String path = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            Map<String, Bitmap> tmpMap = new HashMap<String, Bitmap>();
            tmpMap.put(path, ImageUtil.file2bmp(path, _thumbW, _thumbH));
            _listData.add(tmpMap);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Handles a tap on a lower control panel icon by swapping that overlay with the top one. For
     * _layer2 the overlay at count-1 trades places with the top; for _layer1 the overlay at "1"
     * does. E.g. with 3 items, "3"=A and "1"=C, tapping _layer1 gives C z-index 3 and A z-index 1.
     * The promoted view is raised, the chrome re-raised above it, and the icons redrawn in mode 2.
     */
    public void SelectItemLayer(View view) {
        _anim_fadeIn = AnimationUtils.loadAnimation(_context, R.anim.fade_in);
        OverlayView exView = null;
        OverlayView upView = null;
        int count = _itemCount;
        if (view == _layer2) {
            // With one overlay the key is "0", which never exists, so the tap is ignored.
            String zIndexStr = Integer.toString(count - 1);
            if (!_itemManager.containsKey(zIndexStr)) {
                return;
            }
            exView = _itemManager.get(Integer.toString(count));
            upView = _itemManager.get(zIndexStr);
            exView.setZindex(upView.getZindex());
            // upView takes the top z-index and exView takes upView's old place. Both map entries are
            // rewritten so each key keeps matching getZindex().
            upView.setZindex(count);

            _itemManager.put(Integer.toString(upView.getZindex()), upView);
            _itemManager.put(Integer.toString(exView.getZindex()), exView);
        } else if (view == _layer1) {
            String zIndexStr = "1";
            // Keys run from 1 to _itemCount, so key "3" exists only when all three overlays are
            // placed; with fewer, _layer1 is blank and the tap is ignored.
            if (!_itemManager.containsKey(Integer.toString(LIMIT_COUNT))) {
                return;
            }
            exView = _itemManager.get(Integer.toString(count));
            upView = _itemManager.get(zIndexStr);
            exView.setZindex(Integer.parseInt(zIndexStr));
            upView.setZindex(count);

            _itemManager.put(Integer.toString(count), upView);
            _itemManager.put(zIndexStr, exView);
        }
        // Each bringChildToFront puts its child above all others, so the last call ends frontmost:
        // the panel, strip and close button stay above the promoted overlay.
        _main_frame.bringChildToFront(upView);
        upView.startAnimation(_anim_fadeIn);
        _main_frame.bringChildToFront(_control_panel);
        _main_frame.bringChildToFront(_layout);
        _main_frame.bringChildToFront(_closeBackGroundGallery);
        _main_frame.invalidate();
        setControlPanelIcon(upView.getName(), exView.getName(), 2);

    }

    /**
     * Adds one sticker, unless LIMIT_COUNT overlays are already placed. It closes an open strip,
     * shows the sticker picker, and on dismissal with a chosen id puts a new OverlayView into the
     * first free slot at the new top z-index.
     */
    public void setParts(final View view) {
        if (_itemCount == LIMIT_COUNT) {
            CustomAlertDialog alertDialog = new CustomAlertDialog(_context,
                    R.string.msg3, R.drawable.dialog_icon_error);
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else {
            if (_isGalleryOpen) {
                _isGalleryOpen = false;
                _anim_fadeOut = AnimationUtils
                        .loadAnimation(_context, R.anim.fade_out2);
                _closeBackGroundGallery.startAnimation(_anim_fadeOut);
                _gallery_Out = AnimationUtils.loadAnimation(_context,
                        R.anim.gallery_out);
                _gallery_Out.setFillAfter(true);
                _layout.startAnimation(_gallery_Out);
            }
            _anim_fadeIn = AnimationUtils.loadAnimation(_context, R.anim.fade_in);
            // Non-cancelable picker; its dismiss listener is where the overlay is built, so
            // nothing is added until the dialog closes.
            final CustomDialog custom = new CustomDialog(this,
                    R.style.Theme_CustomDialog, _itemAdapter, _itemList);
            custom.setCancelable(false);
            custom.show();

            custom.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    // A null id adds nothing and leaves the count and icons unchanged.
                    Integer imageId = custom.getImageId();
                    String upTarget = "";
                    if (imageId != null) {
                        // Incremented before the view is built, so the new overlay gets the top
                        // z-index and key. E.g. with two placed, it gets 3 and key "3".
                        _itemCount++;
                        // Slots are tried in _itemNameList order; an occupied slot continues the
                        // loop and the first free one is filled before break. E.g. after _overlay1
                        // was removed while 2 and 3 remain, the new sticker reuses _overlay1.
                        for (int i = 0; i < _itemNameList.length; i++) {
                            try {
                                Field field = SelectImage.class
                                        .getField(_itemNameList[i]);
                                // getField hands back a Field whose accessible flag has not been
                                // set, so this branch is taken for each listed name.
                                if (!field.isAccessible()) {
                                    String varName = field.getName();
                                    if (varName.equals("_overlay1")) {
                                        if (_overlay1 != null) {
                                            continue;
                                        }
                                        _overlay1 = new OverlayView(
                                                SelectImage.this, imageId,
                                                "_overlay1", _itemCount);
                                        // Each overlay fills the frame and draws its sticker at
                                        // its own offset, so the stacking of these full-size views
                                        // is the on-screen z-order.
                                        _main_frame.addView(_overlay1,
                                                new LinearLayout.LayoutParams(
                                                        FP, FP));
                                        _overlay1
                                                .startAnimation(_anim_fadeIn);
                                        _itemManager.put(
                                                Integer.toString(_itemCount),
                                                _overlay1);
                                    } else if (varName.equals("_overlay2")) {
                                        if (_overlay2 != null) {
                                            continue;
                                        }
                                        _overlay2 = new OverlayView(
                                                SelectImage.this, imageId,
                                                "_overlay2", _itemCount);
                                        _main_frame.addView(_overlay2,
                                                new LinearLayout.LayoutParams(
                                                        FP, FP));
                                        _overlay2
                                                .startAnimation(_anim_fadeIn);
                                        _itemManager.put(
                                                Integer.toString(_itemCount),
                                                _overlay2);
                                    } else if (varName.equals("_overlay3")) {
                                        if (_overlay3 != null) {
                                            continue;
                                        }
                                        _overlay3 = new OverlayView(
                                                SelectImage.this, imageId,
                                                "_overlay3", _itemCount);
                                        _main_frame.addView(_overlay3,
                                                new LinearLayout.LayoutParams(
                                                        FP, FP));
                                        _overlay3
                                                .startAnimation(_anim_fadeIn);
                                        _itemManager.put(
                                                Integer.toString(_itemCount),
                                                _overlay3);
                                    }
                                    // Name of the filled slot, passed on as the new top for the
                                    // icon refresh.
                                    upTarget = varName;
                                    break;
                                }
                            } catch (SecurityException e) {
                                Log.e(TAG, e.getMessage());
                            } catch (NoSuchFieldException e) {
                                Log.e(TAG, e.getMessage());

                            } catch (IllegalArgumentException e) {
                                Log.e(TAG, e.getMessage());

                            }
                        }
                        // Mode 1 redraws the top icon from the new overlay and shifts the older
                        // ones down one icon.
                        setControlPanelIcon(upTarget, "", 1);
                        _main_frame.bringChildToFront(_control_panel);
                        _main_frame.bringChildToFront(_closeBackGroundGallery);
                        _main_frame.bringChildToFront(_layout);
                        _main_frame.invalidate();
                    }
                }
            });
        }

    }

    /**
     * Redraws the control panel icons from _itemManager. _layer3 always gets the top overlay,
     * shrunk so neither side exceeds _iconSize, or the spacer when mode 3 leaves no overlay. The
     * lower icons are then refreshed by mode: 1 after an add, 2 after a swap, 3 after a removal,
     * each with a 1000 ms start offset.
     */
    private void setControlPanelIcon(String upTarget, String downTarget, int mode) {
        _anim_fadeOut = AnimationUtils.loadAnimation(_context, R.anim.fade_out);
        _anim_fadeIn = AnimationUtils.loadAnimation(_context, R.anim.fade_in);
        ImageView upLayer = _layer3;
        OverlayView tempUpView = null;
        if (upTarget.equals("_overlay1")) {
            tempUpView = _overlay1;
        } else if (upTarget.equals("_overlay2")) {
            tempUpView = _overlay2;
        } else if (upTarget.equals("_overlay3")) {
            tempUpView = _overlay3;
        }

        // Modes 1 and 2 run only with at least one overlay, so the key for _itemCount is present.
        if (mode != 3) {
            OverlayView upView = _itemManager
                    .get(Integer.toString(_itemCount));
            Matrix matrix = new Matrix();
            // Each side is scaled on its own and capped at 1, so small stickers are not enlarged
            // but the aspect ratio can change. E.g. a 128x96 sticker with a 64 px icon scales by
            // 0.5 and 0.667 to 64x64.
            float scaleW = _iconSize / upView.getBmpW();
            float scaleH = _iconSize / upView.getBmpH();
            if (scaleW > 1) {
                scaleW = 1;
            }
            if (scaleH > 1) {
                scaleH = 1;
            }
            matrix.postScale(scaleW, scaleH);
            Bitmap upBmp = Bitmap.createBitmap(upView.getBmp(), 0, 0,
                    (int) upView.getBmpW(), (int) upView.getBmpH(), matrix, true);
            upLayer.startAnimation(_anim_fadeOut);
            upLayer.setVisibility(View.INVISIBLE);
            upLayer.setImageBitmap(upBmp);
            upLayer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // ImageView.setAlpha takes 0 to 255, so 95 leaves the icon partly transparent.
            upLayer.setAlpha(95);
            upLayer.setBackgroundResource(R.drawable.border);
            upLayer.setMinimumHeight((int) _iconSize);
            upLayer.setMinimumWidth((int) _iconSize);
            upLayer.setVisibility(View.VISIBLE);
            upLayer.startAnimation(_anim_fadeIn);
        } else {
            Bitmap upBmp;
            // After the last overlay is removed the top icon returns to the spacer without a
            // border.
            if (_itemCount != 0) {
                OverlayView upView = _itemManager.get(Integer
                        .toString(_itemCount));
                Matrix matrix = new Matrix();
                float scaleW = _iconSize / upView.getBmpW();
                float scaleH = _iconSize / upView.getBmpH();
                if (scaleW > 1) {
                    scaleW = 1;
                }
                if (scaleH > 1) {
                    scaleH = 1;
                }
                matrix.postScale(scaleW, scaleH);
                upBmp = Bitmap.createBitmap(upView.getBmp(), 0, 0,
                        (int) upView.getBmpW(), (int) upView.getBmpH(), matrix,
                        true);
                upLayer.setBackgroundResource(R.drawable.border);
            } else {
                upBmp = BitmapFactory.decodeResource(getResources(),
                        R.drawable.icon_item_spacer);
                upLayer.setBackgroundResource(R.drawable.no_border);
            }

            upLayer.startAnimation(_anim_fadeOut);
            upLayer.setVisibility(View.INVISIBLE);
            upLayer.setImageBitmap(upBmp);
            upLayer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            upLayer.setAlpha(95);
            upLayer.setMinimumHeight((int) _iconSize);
            upLayer.setMinimumWidth((int) _iconSize);
            upLayer.setVisibility(View.VISIBLE);
            upLayer.startAnimation(_anim_fadeIn);
        }
        // The lower icons get animations of their own, so their start offset leaves the top's.
        _anim_fadeOut = AnimationUtils.loadAnimation(_context, R.anim.fade_out);
        _anim_fadeIn = AnimationUtils.loadAnimation(_context, R.anim.fade_in);
        ImageView targetLayer = null;
        OverlayView targetView = null;
        Bitmap targetBmp;
        int count = _itemCount;
        switch (mode) {
        case 1:
            // Walks keys from the top down while count falls with i; since keys run 1 to
            // _itemCount, count equals i. The top is skipped by the indexZ test, the overlay just
            // below it goes to _layer2 and any lower one to _layer1. E.g. with 3 items, i=3 is
            // skipped, i=2 fills _layer2 and i=1 fills _layer1.
            for (int i = _itemManager.size(); i > 0; i--) {
                String key = Integer.toString(i);
                if (_itemManager.containsKey(key)) {
                    targetView = _itemManager.get(key);
                    int indexZ = targetView.getZindex();
                    if (indexZ < _itemCount) {
                        // Only stickers wider than the icon are rescaled; narrower ones are used
                        // as they are.
                        if (targetView.getBmpW() > _iconSize) {
                            float scaleW = _iconSize / targetView.getBmpW();
                            float scaleH = _iconSize / targetView.getBmpH();
                            if (scaleW > 1) {
                                scaleW = 1;
                            }
                            if (scaleH > 1) {
                                scaleH = 1;
                            }
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleW, scaleH);
                            targetBmp = Bitmap.createBitmap(
                                    targetView.getBmp(), 0, 0,
                                    (int) targetView.getBmpW(),
                                    (int) targetView.getBmpH(), matrix, true);
                        } else {
                            targetBmp = targetView.getBmp();
                        }
                        if (count == _itemCount - 1) {
                            targetLayer = _layer2;
                        } else {
                            targetLayer = _layer1;
                        }
                        // The 1000 ms offset makes the lower icons change after the top icon.
                        _anim_fadeOut.setStartOffset(1000);
                        targetLayer.startAnimation(_anim_fadeOut);
                        targetLayer.setVisibility(View.INVISIBLE);
                        _anim_fadeIn.setStartOffset(1000);
                        targetLayer.setImageBitmap(targetBmp);
                        targetLayer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        targetLayer.setAlpha(95);
                        targetLayer.setMinimumHeight((int) _iconSize);
                        targetLayer.setMinimumWidth((int) _iconSize);
                        targetLayer.setVisibility(View.VISIBLE);
                        targetLayer.startAnimation(_anim_fadeIn);
                    }
                }
                count--;
            }
            break;
        // downTarget names the overlay that lost the top place; its new z-index picks the icon.
        // Z-index 1 goes to _layer2 when only two overlays exist and to _layer1 when there are
        // three, and z-index 2 always goes to _layer2.
        case 2:
            if (downTarget.equals("_overlay1")) {
                targetView = _overlay1;
            } else if (downTarget.equals("_overlay2")) {
                targetView = _overlay2;
            } else if (downTarget.equals("_overlay3")) {
                targetView = _overlay3;
            }
            switch (targetView.getZindex()) {
            case 1:
                if (_itemCount == 2) {
                    targetLayer = _layer2;
                } else {
                    targetLayer = _layer1;
                }
                break;
            case 2:
                targetLayer = _layer2;
                break;
            }
            if (targetView.getBmpW() > _iconSize) {
                float scaleW = _iconSize / targetView.getBmpW();
                float scaleH = _iconSize / targetView.getBmpH();
                if (scaleW > 1) {
                    scaleW = 1;
                }
                if (scaleH > 1) {
                    scaleH = 1;
                }
                Matrix matrix = new Matrix();
                matrix.postScale(scaleW, scaleH);
                targetBmp = Bitmap.createBitmap(targetView.getBmp(), 0, 0,
                        (int) targetView.getBmpW(), (int) targetView.getBmpH(),
                        matrix, true);
            } else {
                targetBmp = targetView.getBmp();
            }
            _anim_fadeOut.setStartOffset(1000);
            targetLayer.startAnimation(_anim_fadeOut);
            targetLayer.setVisibility(View.INVISIBLE);
            _anim_fadeIn.setStartOffset(1000);
            targetLayer.setImageBitmap(targetBmp);
            targetLayer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            targetLayer.setAlpha(95);
            targetLayer.setMinimumHeight((int) _iconSize);
            targetLayer.setMinimumWidth((int) _iconSize);
            targetLayer.setVisibility(View.VISIBLE);
            targetLayer.startAnimation(_anim_fadeIn);
            break;
        case 3:

            // Same top-down pass as mode 1, redrawing the overlays that remain below the new top.
            for (int i = _itemManager.size(); i > 0; i--) {
                String key = Integer.toString(i);
                if (_itemManager.containsKey(key)) {
                    targetView = _itemManager.get(key);
                    int indexZ = targetView.getZindex();
                    if (indexZ < _itemCount) {
                        if (targetView.getBmpW() > _iconSize) {
                            float scaleW = _iconSize / targetView.getBmpW();
                            float scaleH = _iconSize / targetView.getBmpH();

                            if (scaleW > 1) {
                                scaleW = 1;
                            }
                            if (scaleH > 1) {
                                scaleH = 1;
                            }
                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleW, scaleH);
                            targetBmp = Bitmap.createBitmap(
                                    targetView.getBmp(), 0, 0,
                                    (int) targetView.getBmpW(),
                                    (int) targetView.getBmpH(), matrix, true);
                        } else {
                            targetBmp = targetView.getBmp();
                        }
                        if (count == _itemCount - 1) {
                            targetLayer = _layer2;
                        } else {
                            targetLayer = _layer1;
                        }
                        _anim_fadeOut.setStartOffset(1000);
                        targetLayer.startAnimation(_anim_fadeOut);
                        targetLayer.setVisibility(View.INVISIBLE);
                        _anim_fadeIn.setStartOffset(1000);
                        targetLayer.setImageBitmap(targetBmp);
                        targetLayer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        targetLayer.setAlpha(95);
                        targetLayer.setMinimumHeight((int) _iconSize);
                        targetLayer.setMinimumWidth((int) _iconSize);
                        targetLayer.setVisibility(View.VISIBLE);
                        targetLayer.startAnimation(_anim_fadeIn);
                    }
                }
                count--;
            }
            // With one item left (2 free slots), _layer2 goes back to the spacer; with two left (1
            // free), _layer1 does. With no items left, only _layer3 was reset above.
            int freeSlots = LIMIT_COUNT - _itemCount;
            // Zero free slots means three overlays remain, so no icon needs clearing.
            if (freeSlots != 0) {

			    if (_itemCount != 0) {
			        if (freeSlots == 2) {
			            targetLayer = _layer2;
			        } else if (freeSlots == 1) {
			            targetLayer = _layer1;
			        }
			        _anim_fadeOut.setStartOffset(1000);
			        targetLayer.startAnimation(_anim_fadeOut);
			        targetLayer.setVisibility(View.INVISIBLE);
			        targetBmp = BitmapFactory.decodeResource(getResources(),
			                R.drawable.icon_item_spacer);
			        targetLayer.setImageBitmap(targetBmp);
			        targetLayer.setVisibility(View.VISIBLE);
			        targetLayer.startAnimation(_anim_fadeIn);
			    }
			}
            break;
        }
    }

    /**
     * Starts a new MergeImageTask on each call, since an AsyncTask instance can only be executed
     * once.
     */
    public void mergeImage() {
        _mergeTask = new MergeImageTask(this);
        _mergeTask.execute();
    }

    /**
     * Saves the collage. onPreExecute closes the menu and shows a progress dialog. doInBackground
     * paints the overlays into _mainBmp, writes the JPEG, inserts a MediaStore row and rebuilds
     * _listData, returning _adapter on success and null on any write failure. onPostExecute then
     * either alerts or clears every overlay.
     */
    private class MergeImageTask extends AsyncTask<Object, Object, GalleryAdapter> {

        public static final String TAG = "MergeImageTask";
        private Activity _activity = null;
        private CustomProgressDialog _progressDialog = null;

        public MergeImageTask(Activity activity) {
            _activity = activity;
        }

        @Override
        protected void onPreExecute() {
            closeOptionsMenu();
            _progressDialog = new CustomProgressDialog(_activity);
            _progressDialog.show();
        }

        @Override
        protected GalleryAdapter doInBackground(Object... params) {


            // The canvas draws straight into _mainBmp, which has to be mutable; the click handler
            // guarantees a mutable copy.
            Canvas offScreen = new Canvas();
            offScreen.setBitmap(_mainBmp);

            // Keys are drawn from "1" upward, so higher z-indices paint over lower ones as they do
            // on screen.
            for (int i=1; i<=_itemManager.size(); i++) {
                OverlayView mergeObject = _itemManager.get(Integer.toString(i));

                if (mergeObject != null) {
                    // Scaling the sticker bitmap and drawing it at its offset matches onDraw,
                    // which translates to the offset and scales from there. E.g. a 100x60 sticker
                    // at scale 1.5 is drawn 150x90 at (posX, posY).
                    Matrix matrix = new Matrix();
                    matrix.postScale(mergeObject.getScaleFactor(),
                            mergeObject.getScaleFactor());

                    Bitmap mergeBmp = Bitmap.createBitmap(mergeObject.getBmp(),
                            0, 0, (int) mergeObject.getBmpW(),
                            (int) mergeObject.getBmpH(), matrix, true);

                    offScreen.drawBitmap(mergeBmp, mergeObject.getPosX(), mergeObject.getPosY(), null);
                }
            }

            Date today = new Date();
            // Name is year, month, day, 12-hour clock hour, minutes, seconds and milliseconds
            // joined by underscores, followed by ".jpg".
            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss_SSS");
            String fileName = sdFormat.format(today) + ".jpg";
            File file = new File(PATH, fileName);
            try {
                // Writes only when createNewFile made a new file; an existing file with that name
                // is left untouched. A file not written ends the save with a null result.
                if (file.createNewFile()) {
                    FileOutputStream fos = new FileOutputStream(file);
                    // JPEG at quality 100, written from the merged background.
                    _mainBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                } else {
                    return null;
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.getMessage());
                return null;
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                return null;
            }
            // Inserting a row with the file path as DATA lets MediaStore queries, including
            // setListData below, see the new image.
            Uri uri = Uri.fromFile(file);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, uri.getLastPathSegment());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, uri.getLastPathSegment());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, uri.getPath());
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // Cleared first because setListData appends; the rebuilt list then includes the saved
            // file.
            _listData.clear();
            setListData();

            return _adapter;
        }

        @Override
        protected void onPostExecute(GalleryAdapter result) {
            // The adapter is refreshed whether or not the save succeeded, since doInBackground may
            // have rebuilt the list.
            _adapter.notifyDataSetChanged();
            _progressDialog.dismiss();
            // A null result means the JPEG was not written: an alert shows, and the items stay.
            if (result == null) {
                CustomAlertDialog alertDialog = new CustomAlertDialog(_context,
                        R.string.msg_save_error, R.drawable.dialog_icon_error);
                alertDialog.setCancelable(false);
                alertDialog.show();
                return;
            }
          // Success path: every overlay view leaves the frame, and the count, stack map, slot
          // fields and icons are reset, so the next sticker starts again at z-index 1.
          for (int i=1; i<=_itemManager.size(); i++) {
                OverlayView mergeObject = _itemManager.get(Integer.toString(i));
                if(mergeObject != null) {
                    _main_frame.removeView(mergeObject);
                }
            }
            _itemCount = 0;
            _itemManager = new TreeMap<String, OverlayView>();
            _overlay1 = null;
            _overlay2 = null;
            _overlay3 = null;

            _layer3.setImageResource(R.drawable.icon_item_spacer);
            _layer3.setBackgroundResource(R.drawable.no_border);
            _layer2.setImageResource(R.drawable.icon_item_spacer);
            _layer1.setImageResource(R.drawable.icon_item_spacer);

            Toast.makeText(_context, getResources().getString(R.string.msg_save), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Fills _listData and creates _adapter in the background behind a progress dialog. If any
     * image was found it attaches the gallery to the strip; otherwise it shows an alert and moves
     * the task to the back once the alert is dismissed.
     */
    private class GalleryImageTask extends
            AsyncTask<Object, Integer, GalleryAdapter> {

        private Activity _activity = null;
        private CustomProgressDialog _progressDialog = null;

        public GalleryImageTask(Activity activity) {
            _activity = activity;
        }

        /**
         * ワーカースレッド開始前に実行される
         */
        @Override
        protected void onPreExecute() {
            _progressDialog = new CustomProgressDialog(_activity);
            _progressDialog.show();
        }

        @Override
        protected GalleryAdapter doInBackground(Object... params) {
            setListData();
            // The adapter gets the same thumbnail size that setListData used.
            _adapter = new GalleryAdapter(SelectImage.this, _listData, _thumbW, _thumbH);

            return _adapter;
        }

        /**
         * doInBackground完了後に実行される
         */
        @Override
        protected void onPostExecute(GalleryAdapter result) {
            _progressDialog.dismiss();
            // An empty MediaStore leaves the strip without a gallery and ends in the alert below.
            if (_adapter.getListData().size() > 0) {
                _gallery.setAdapter(_adapter);
                // The gallery is sized to the strip's width and its own content height.
                _gallery.setLayoutParams(new LinearLayout.LayoutParams(FP, WP));
                _gallery.setAnimationDuration(3000);
                _gallery.setBackgroundColor(Color.TRANSPARENT);
                _layout.addView(_gallery);
                
                _anim_fadeIn = AnimationUtils.loadAnimation(_context, R.anim.fade_in);
                _gallery.startAnimation(_anim_fadeIn);
                _gallery.setVisibility(View.VISIBLE);

            } else {
                CustomAlertDialog alertDialog = new CustomAlertDialog(_context,
                        R.string.msg4, R.drawable.dialog_icon_error);
                alertDialog.setCancelable(false);
                alertDialog.show();
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        moveTaskToBack(true);
                        
                    }
                });
            }

        }
    }

    /**
     * Full-frame ImageView that draws one sticker drawable at its own offset and zoom instead of
     * using ImageView's image. Only the overlay whose z-index equals _itemCount can be dragged;
     * pinches change its zoom. A tap outside it that lands on a lower overlay swaps the two, and a
     * long press inside it offers removal.
     */
    private class OverlayView extends ImageView {

        private static final String TAG = "OverlayView";
        private static final int INVALID_POINTER_ID = -1;
        /**
         * _image is what onDraw paints; _bmp is the same image's bitmap, used for icon thumbnails,
         * hit tests and the merge.
         */
        private Drawable _image;
        /**
         * Top-left of the sticker in view coordinates; the constructor centres it on the screen.
         */
        private float _posX;
        private float _posY;
        // 画像の大きさ
        private float _bmpW;
        private float _bmpH;
        /**
         * Previous touch point, so each move adds only the change since the last event.
         */
        private float _LastPosX;
        private float _LastPosY;
        private Bitmap _bmp = null;
        /**
         * Zoom applied in onDraw, hit tests and the merge; the scale listener keeps it between 0.3
         * and 2.0.
         */
        private float _scaleFactor = 1.f;
        private int _activePointerId = INVALID_POINTER_ID;
        /**
         * Place in the stack; it always equals this view's key in _itemManager, and swaps and
         * removals update both together.
         */
        private int _zindex = 0;
        // ジェスチャー用のクラス定義
        private ScaleGestureDetector _ScaleGestureDetector;
        private GestureDetector _GestureDetector;
        private Context _context;
        private String _name;

        // コンストラクタ
        public OverlayView(Context context, Integer imageId, String name, int zindex) {
            super(context);
            _context = context;
            _name = name;
            _zindex = zindex;
            _image = _context.getResources().getDrawable(imageId);
            // Bounds at intrinsic size, so onDraw paints it at 1:1 before the zoom is applied.
            _image.setBounds(0, 0, _image.getIntrinsicWidth(),
                    _image.getIntrinsicHeight());
            _bmp = ((BitmapDrawable) _image).getBitmap();
            _bmpW = _bmp.getWidth();
            _bmpH = _bmp.getHeight();

            _posX = _screenWidth / 2.0f - _bmpW / 2.0f;
            _posY = _screenHeight / 2.0f - _bmpH / 2.0f;
            _ScaleGestureDetector = new ScaleGestureDetector(_context,
                    new ScaleListener());
            _GestureDetector = new GestureDetector(_context, new GestureListener());
            setDrawingCacheEnabled(true);
            setFocusable(true);
        }

        public String getName() {
            return _name;
        }

        public void setName(String name) {
            _name = name;
        }

        /**
         * @return the _posX
         */
        public float getPosX() {
            return _posX;
        }

        /**
         * @param posX
         *            the _posX to set
         */
        public void setPosX(float posX) {
            _posX = posX;
        }

        /**
         * @return the _posY
         */
        public float getPosY() {
            return _posY;
        }

        /**
         * @param posY
         *            the _posY to set
         */
        public void setPosY(float posY) {
            _posY = posY;
        }

        /**
         * @return the _bmp
         */
        public Bitmap getBmp() {
            return _bmp;
        }

        /**
         * @param bmp
         *            the _bmp to set
         */
        public void setBmp(Bitmap bmp) {
            _bmp = bmp;
        }

        /**
         * @return the _bmpW
         */
        public float getBmpW() {
            return _bmpW;
        }

        /**
         * @param bmpW
         *            the _bmpW to set
         */
        public void setBmpW(float bmpW) {
            _bmpW = bmpW;
        }

        /**
         * @return the _bmpH
         */
        public float getBmpH() {
            return _bmpH;
        }

        /**
         * @param bmpH
         *            the _bmpH to set
         */
        public void setBmpH(float bmpH) {
            _bmpH = bmpH;
        }

        /**
         * @return the _scaleFactor
         */
        public float getScaleFactor() {
            return _scaleFactor;
        }

        /**
         * @param scaleFactor
         *            the _scaleFactor to set
         */
        public void setScaleFactor(float scaleFactor) {
            _scaleFactor = scaleFactor;
        }

        /**
         * @return the _zindex
         */
        public int getZindex() {
            return _zindex;
        }

        /**
         * @param zindex
         *            the _zindex to set
         */
        public void setZindex(int zindex) {
            _zindex = zindex;
        }

        /* ディスパッチでイベントクラスを所定のクラスに転送 */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return onTouchEvent(ev); // タッチイベントを処理

        }

        /**
         * The gesture detector runs first because its onDown may run checkSwapLayer and set
         * _isSwap for this same event. A swap forwards the event to the promoted sibling;
         * otherwise the pinch detector runs, and only the top overlay handles dragging.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            boolean ret = true;
            _GestureDetector.onTouchEvent(ev);
            if (_isSwap) {
                Log.d("//////////////SelectImate", "/////////////////////////////CHANGE OVERVIEW" + _name);
                _isSwap = false;                
                // Redraws the promoted overlay now that it has been raised.
                _siblings.invalidate();

                // The event is rewritten to ACTION_UP, so the sibling, now the top, resets its
                // active pointer instead of starting a drag from this touch. _isSwap was already
                // cleared, so the sibling takes the normal branch and returns true.
                ev.setAction(MotionEvent.ACTION_UP);
                ret = _siblings.onTouchEvent(ev);
            } else {
                _ScaleGestureDetector.onTouchEvent(ev); // ピンチイベントを処理
                // Lower overlays do not move; they only consume the event.
                if (_zindex != _itemCount)
                    ret = true;
                else {
                    final int action = ev.getAction();

                    // Masking strips the pointer index bits, so secondary pointer events match
                    // their base action.
                    switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        Log.d("//////////////SelectImate", "//////////////ACTION_DOWN" + _name);
                        final float x = ev.getX();
                        final float y = ev.getY();
                        _LastPosX = x;
                        _LastPosY = y;

                        // Save the ID of this pointer
                        _activePointerId = ev.getPointerId(0);
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {

                        Log.d("//////////////SelectImate", "//////////////ACTION_MOVE" + _name);
                        int pointerIndex = ev.findPointerIndex(_activePointerId);
                        final float x = ev.getX(pointerIndex);
                        final float y = ev.getY(pointerIndex);

                        // 1本指で移動
                        if (!_ScaleGestureDetector.isInProgress()) {
                            float dx = x - _LastPosX;
                            float dy = y - _LastPosY;

                            _posX += dx;
                            _posY += dy;

                            invalidate();
                        }
                        _LastPosX = x;
                        _LastPosY = y;
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // Release the pointer
                        _activePointerId = INVALID_POINTER_ID;
                        break;
                    }

                    case MotionEvent.ACTION_POINTER_UP: {
                        // Takes the index of the pointer that went up out of the action's index
                        // bits.
                        int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int pointerId = ev.getPointerId(pointerIndex);

                        if (pointerId == _activePointerId) {
                            // This was our active pointer going up. Choose a
                            // new
                            // active pointer and adjust accordingly.
                            final int newPointerIndex = pointerIndex == 0 ? 1
                                    : 0;
                            _LastPosX = ev.getX(newPointerIndex);
                            _LastPosY = ev.getY(newPointerIndex);
                            _activePointerId = ev
                                    .getPointerId(newPointerIndex);
                        }
                        break;
                    }
                    }
                }
            }
            return ret;
        }

        // 描画
        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.save();
            canvas.drawColor(Color.TRANSPARENT);
            canvas.translate(_posX, _posY); // 移動
            canvas.scale(_scaleFactor, _scaleFactor); // ズーム
            _image.draw(canvas);
            canvas.restore();
        }

        private class ScaleListener extends
                ScaleGestureDetector.SimpleOnScaleGestureListener {

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                Log.d("//////////////SelectImate", "//////////////onScaleBegin" + _name);

                invalidate();
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                Log.d("//////////////SelectImate", "//////////////onScaleEnd" + _name);

                // ズーム補正
                _scaleFactor *= detector.getScaleFactor();
                _scaleFactor = Math.max(0.3f, Math.min(_scaleFactor, 2.0f));
                invalidate();
                super.onScaleEnd(detector);
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                Log.d("//////////////SelectImate", "//////////////onScale" + _name);

                // ズーム
                _scaleFactor *= detector.getScaleFactor();
                // ズームファクターの最大最小設定
                _scaleFactor = Math.max(0.3f, Math.min(_scaleFactor, 2.0f));
                invalidate();
                return true;
            }
        }

        /**
         * Only onDown and onLongPress act: onDown checks for a swap, and onLongPress offers
         * removal.
         */
        private class GestureListener implements OnGestureListener {

            @Override
            public boolean onDown(MotionEvent event) {
                Log.d("//////////////SelectImate", "//////////////ONDOWN" + _name);
                // Swaps need at least two overlays, no swap already pending, and this overlay at
                // the top.
                if (_itemCount > 1){
                        if(!_isSwap){
                            if(_zindex == _itemCount){
                                checkSwapLayer(event);
                            }
                        }
                }
                return false;
            }

            /**
             * Hit-tests the touch against this overlay's scaled bounding box, transparent pixels
             * included. Outside it, each lower overlay is tested from key size-1 down to 1, and
             * the first whose scaled box holds the point trades z-index and map entry with the
             * top. It is then raised, the chrome re-raised above it, _isSwap set and the icons
             * redrawn.
             */
            private void checkSwapLayer(MotionEvent event){
                float currentX = event.getX();
                float currentY = event.getY();
                float x1 = _posX;
                float y1 = _posY;
                Matrix matrix = new Matrix();
                matrix.postScale(_scaleFactor, _scaleFactor);
                // Built only to read the scaled size, e.g. a 100x60 sticker at zoom 1.5 gives a
                // 150x90 box.
                Bitmap scaledBmp = Bitmap.createBitmap(_bmp, 0, 0,
                        (int) _bmpW, (int) _bmpH,
                        matrix, true);
                float w1 = scaledBmp.getWidth();
                float h1 = scaledBmp.getHeight();
                RectF rect1 = new RectF(x1, y1, x1 + w1, y1 + h1);
                if (!rect1.contains(currentX, currentY)) {
                    OverlayView topOverlay = _itemManager.get(Integer.toString(_itemCount));
                    // Going from the highest lower key down means the overlay drawn above wins
                    // when boxes overlap.
                    for (int i = _itemManager.size()-1; i > 0; i--) {
                        _siblings = _itemManager.get(Integer.toString(i));
                        float siblingsX = _siblings.getPosX();
                        float siblingsY = _siblings.getPosY();
                        Matrix siblingsMatrix = new Matrix();
                        float siblingsScale = _siblings.getScaleFactor();
                        siblingsMatrix.postScale(siblingsScale, siblingsScale);
                        Bitmap siblingsBmp = _siblings.getBmp();
                        Bitmap rectBmp = Bitmap.createBitmap(
                                siblingsBmp, 0, 0,
                                (int) _siblings.getBmpW(),
                                (int) _siblings.getBmpH(),
                                siblingsMatrix, true);
                        float rectBmpW = rectBmp.getWidth();
                        float rectBmpH = rectBmp.getHeight();
                        RectF siblingsRectF = new RectF(siblingsX, siblingsY, siblingsX + rectBmpW, siblingsY + rectBmpH);
                        if(siblingsRectF.contains(currentX, currentY)) {
                            Log.d("//////////////SelectImate", "//////////////SWAP_LAYER" + _name);
                            _siblings.setFocusable(true);
                            int siblingsZindex = _siblings.getZindex();
                            topOverlay.setZindex(siblingsZindex);
                            _siblings.setZindex(_itemCount);

                            String indexStr = Integer.toString(i);
                            // Both entries are rewritten so each key again matches its view's new
                            // getZindex().
                            _itemManager.put(Integer.toString(_itemCount), _siblings);
                            _itemManager.put(indexStr, topOverlay);

                            _anim_fadeIn = AnimationUtils.loadAnimation(_context, R.anim.fade_in);
                            _siblings.bringToFront();
                            _siblings.startAnimation(_anim_fadeIn);
                            _main_frame.bringChildToFront(_control_panel);
                            _main_frame.bringChildToFront(_layout);
                            _main_frame.bringChildToFront(_closeBackGroundGallery);
                            _main_frame.invalidate();
                            // Makes onTouchEvent hand this same event to the promoted overlay
                            // right after this returns.
                            _isSwap = true;
                            setControlPanelIcon(_siblings.getName(), _name, 2);

                            break;
                        }
                    }
                    invalidate();
                }

            }

            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2,
                    float velocityX, float velocityY) {

                Log.d("//////////////SelectImate", "//////////////onFling" + _name);

                return false;
            }

            /**
             * Offers removal only when the press lies inside this overlay's scaled bounding box.
             */
            @Override
            public void onLongPress(MotionEvent event) {

                final float currentX = event.getX();
                final float currentY = event.getY();
                Log.d("//////////////SelectImate", "//////////////onLongPress" + _name);
                float x1 = _posX;
                float y1 = _posY;
                Matrix matrix = new Matrix();
                matrix.postScale(_scaleFactor, _scaleFactor);
                Bitmap scaledBmp = Bitmap.createBitmap(_bmp, 0, 0,
                        (int) _bmpW, (int) _bmpH,
                        matrix, true);
                float w1 = scaledBmp.getWidth();
                float h1 = scaledBmp.getHeight();
                RectF rect1 = new RectF(x1, y1, x1 + w1, y1 + h1);
                if (rect1.contains(currentX, currentY)) {
                    callRemoveDialog();
                }

            }

            @Override
            public boolean onScroll(MotionEvent event1, MotionEvent event2,
                    float distanceX, float distanceY) {
                Log.d("//////////////SelectImate", "//////////////onScroll" + _name);

                return false;
            }

            @Override
            public void onShowPress(MotionEvent event) {
                Log.d("//////////////SelectImate", "//////////////onShowPress" + _name);

            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                Log.d("//////////////SelectImate", "//////////////onSingleTapUp" + _name);

                return false;
            }

            /**
             * On a confirmed dialog, removes the overlay stored under _itemCount, the top one. Its
             * view and map entry go, its slot is freed and the count drops, so the next overlay
             * down becomes the top and keys stay contiguous from 1. The icons are then redrawn in
             * mode 3.
             */
            private void callRemoveDialog() {
                final CustomConfirmDialog confirmDialog = new CustomConfirmDialog(_context, R.string.msg_parts_remove);
                confirmDialog.setCancelable(false);
                confirmDialog.show();
                confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (confirmDialog.isAction()) {
                            String key = Integer.toString(_itemCount);
                            OverlayView targetObject = _itemManager.get(key);
                            String targetName = targetObject.getName();
                            _main_frame.removeView(targetObject);
                            if (targetName.equals("_overlay1")) {
                            _overlay1 = null;
                            } else if (targetName.equals("_overlay2")) {
                                _overlay2 = null;
                            } else if (targetName.equals("_overlay3")) {
                                _overlay3 = null;
                            }
                            _itemManager.remove(key);
                            // Decremented after the key is removed, since the key was built from
                            // the old count.
                            _itemCount--;
                            invalidate();
                            setControlPanelIcon(targetName, "", 3);
                        }
                        
                    }
                });

            }

        }
    }

}
