/*
 * Shows a list of media items passed in the starting intent in a paged, full-screen viewer. The
 * user can rotate, share and delete the current image, and videos play in an overlay player.
 * onCreate runs findViews, initListeners, initAnimations and loadIntentData in that order: the
 * listeners need the views, and loading the data needs the buttons, the title and the delete
 * dialog. Opening a pager item either sends an .mp4 path to an outside viewer or posts message
 * 4096, which builds the in-app player over rootView; a fullscreen change later tears it down.
 * Back handling goes through onKeyReturn, which closes the video or menu before finishing.
 */
package com.beldevo.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.comelitgroup.tvtappandroid.R;
import com.beldevo.skin.SelectImageView;

import java.io.File;
import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.BroadcastUtil;
import unnamed.ConfirmDialog;
import unnamed.DialogHost;
import unnamed.GlobalUnit;
import unnamed.FileUris;
import unnamed.ImagePagerAdapter;
import unnamed.LayoutMetrics;
import unnamed.AppLog;
import unnamed.MediaItem;
import unnamed.PageHost;
import unnamed.PageView;
import unnamed.PlayerController;
import unnamed.PreviewListener;
import unnamed.PreviewMenu;
import unnamed.ScreenUtils;
import unnamed.StringUtils;
import unnamed.ToolBar;
import unnamed.VideoPlayerView;

/**
 * Implements PageHost because this activity is handed to the VideoPlayerView constructor, and the
 * PageHost callbacks below drive preview views, player controls, fullscreen changes and rotation.
 */
public class BigImageActivity extends BaseActivity implements PageHost {
    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private PlayerController playerController;
    private VideoPlayerView videoView;
    private LinearLayout bottomBar;
    private SelectImageView shareButton;
    private SelectImageView leftRotateButton;
    private SelectImageView rightRotateButton;
    private SelectImageView deleteButton;
    private CommonTitleView titleView;
    /**
     * Zero-based pager position. The intent carries a one-based index that loadIntentData
     * converts, and onAddItem shifts this value when an item is inserted at the front.
     */
    private int currentIndex;
    private boolean imageOnly = false;
    private AlphaAnimation showAnimation;
    private AlphaAnimation hideAnimation;
    /**
     * Set when a share starts and cleared by onResume once the activity returns with no video
     * showing.
     */
    private boolean sharing;
    private FrameLayout rootView;
    private PreviewMenu previewMenu;
    private ArrayList<MediaItem> videoList = new ArrayList();
    /**
     * Stays null until initListeners runs, so the delete button must not be clicked before then.
     */
    ConfirmDialog confirmDialog = null;
    private PlayerController.BrightCallback brightCallback;
    FrameLayout previewContainer;
    private PreviewListener operationListener = null;
    /**
     * Kept as a field so it already exists when loadIntentData passes it to the ImagePagerAdapter
     * constructor.
     */
    ImagePagerAdapter.PagerListener pagerListener = new ImagePagerAdapter.PagerListener() {
        @Override
        public void onHideChrome(MediaItem mediaItem) {
            // Hides the title and bottom bar at once, with no fade, and only if they are currently
            // shown.
            if (bottomBar.getVisibility() == View.VISIBLE) {
                titleView.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onShowChrome(MediaItem mediaItem) {
            // Toggles the chrome with a fade. Fading out ends in hideListener, which sets
            // INVISIBLE. Fading in ends in showListener, which sets VISIBLE, because an alpha
            // animation alone does not change visibility.
            if (bottomBar.getVisibility() == View.VISIBLE) {
                titleView.startAnimation(hideAnimation);
                bottomBar.startAnimation(hideAnimation);
            } else {
                titleView.startAnimation(showAnimation);
                bottomBar.startAnimation(showAnimation);
            }
        }

        @Override
        public void onItemOpen(MediaItem item) {
            // Matches ".mp4" anywhere in the path, so "/clips/a.mp4" goes to an outside app, and
            // so does any other path that contains that text.
            if (item.path.contains(".mp4")) {
                Uri fileUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileUris.getContentUri(BigImageActivity.this, "video/*", new File(item.path));
                } else {
                    fileUri = Uri.fromFile(new File(item.path));
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(fileUri, "video/*");
                startActivity(intent);
            } else {
                // The channel is the title text before the first "-". "Cam2-front" gives "Cam2", a
                // title with no dash is used whole, and a null title gives "".
                String channel = item.title == null ? "" : item.title.split("-", -1)[0];
                Message handleMsg = handler.obtainMessage();
                handleMsg.what = 4096;
                // Packs path and channel into one string with "###" between them. The handler
                // splits it back into parts[0] and parts[1].
                handleMsg.obj = item.path + "###" + channel;
                handler.sendMessage(handleMsg);
            }
        }
    };

    // Message 4096 carries "path###channel" and shows the video player for it
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // The player and its controller are built only while videoView is null. A later
            // message just shows and raises the existing view and does not change what it plays.
            if (message.what == 4096) {
                if (videoView == null) {
                    String[] parts = ((String) message.obj).split("###", -1);
                    playerController = new PlayerController(BigImageActivity.this);
                    playerController.init();
                    // Sized to GlobalUnit's screen size. brightCallback is already set by then
                    // because initListeners runs in onCreate, before any message can arrive.
                    videoView = new VideoPlayerView(BigImageActivity.this, MainViewActivity.instance, false,
                            parts[0], parts[1], null, BigImageActivity.this, 0L, null);
                    rootView.addView(videoView,
                            new ViewGroup.LayoutParams(GlobalUnit.screenWidth, GlobalUnit.screenHeight));
                    videoView.setBrightAudioCallBack(brightCallback);
                    videoView.startPlay();
                }
                videoView.setVisibility(View.VISIBLE);
                videoView.bringToFront();
            }
        }
    };

    /**
     * Registered when the activity is constructed and unregistered in onDestroy. It copies
     * videoView to a local before the null check because the field can be cleared to null.
     */
    BroadcastReceiver screenOffReceiver = BroadcastUtil.register("android.intent.action.SCREEN_OFF",
            new BroadcastUtil.BroadcastListener() {
                @Override
                public void onReceive(Intent intent) {
                    VideoPlayerView view = videoView;
                    if (view != null) {
                        view.onScreenOff();
                    }
                }
            });

    Animation.AnimationListener hideListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Sets the final visibility in a posted runnable, so it runs as a later main-loop
            // message instead of inside the animation callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    titleView.setVisibility(View.INVISIBLE);
                    bottomBar.setVisibility(View.INVISIBLE);
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Rotation is enabled only for images and disabled for videos. On tablets the share button is
     * disabled whatever the item, matching findViews, which hides it there.
     */
    public final void updateToolsState(boolean showAsVideo) {
        if (!showAsVideo) {
            rightRotateButton.enableButton();
            leftRotateButton.enableButton();
        } else {
            rightRotateButton.setButtonEnabled(false);
            leftRotateButton.setButtonEnabled(false);
        }
        if (GlobalUnit.isTablet) {
            shareButton.setEnabled(false);
        }
    }

    /**
     * Must run after findViews, since it attaches callbacks to the buttons, title and pager found
     * there. It also creates confirmDialog, operationListener and brightCallback.
     */
    public final void initListeners() {
        final ToolBar.Listener clickListener = new ToolBar.Listener() {
            @Override
            public void onToolClick(int toolId) {
                switch (toolId) {
                    case R.id.iv_big_img_left_rotation: {
                        // Each tool case returns early on an empty adapter, because getCurrentView
                        // and getItem would have no page to act on.
                        if (pagerAdapter.isEmpty()) return;
                        AppLog.log("operation--->LeftRotation");
                        // Left rotates the current page by -90 and right by 90. A page change
                        // resets this through zoomView.
                        pagerAdapter.getCurrentView().rotate(-90);
                        break;
                    }
                    case R.id.iv_big_img_right_rotation: {
                        if (pagerAdapter.isEmpty()) return;
                        AppLog.log("operation--->RightRotation");
                        pagerAdapter.getCurrentView().rotate(90);
                        break;
                    }
                    case R.id.iv_big_img_share: {
                        if (pagerAdapter.isEmpty()) return;
                        MediaItem item = pagerAdapter.getItem(viewPager.getCurrentItem());
                        if (item != null) {
                            String url = item.path;
                            AppLog.log("operation--->Share Image:" + viewPager.getCurrentItem());
                            // An empty path is skipped, so sharing stays false and onResume has
                            // nothing to clear.
                            if (!url.equals("")) {
                                sharing = true;
                                previewMenu.share(url);
                            }
                        }
                        break;
                    }
                    case R.id.iv_big_img_delete: {
                        if (pagerAdapter.isEmpty()) return;
                        AppLog.log("operation--->Delete Image:" + viewPager.getCurrentItem());
                        // The 11 passed here is the id that case 11 in the dialog listener below
                        // acts on.
                        confirmDialog.show(getResources().getString(R.string.ServerList_Confirm_Delete), 11, -1);
                        break;
                    }
                }
            }
        };
        shareButton.setCallback(clickListener);
        leftRotateButton.setCallback(clickListener);
        rightRotateButton.setCallback(clickListener);
        deleteButton.setCallback(clickListener);

        titleView.setOnCustomListener(new CommonTitleView.CustomListener() {
            @Override
            public void onTitleClick(View v) {
                //set the function of marquee on title
                titleView.enableTitleMarquee();
            }

            @Override
            public void onLeftClick(View v) {
                //left click callback
                onKeyReturn();
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Holds the page view that was current when the scroll began settling, so
            // onPageSelected can undo the rotation on the page being left.
            ZoomImageView zoomView;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                MediaItem item = pagerAdapter.getItem(position);
                if (item != null) {
                    String title = item.title;
                    titleView.setText(title);
                    if (zoomView != null) {
                        zoomView.resetRotation();
                    }
                    // Images bring back hidden chrome and enable rotation. Videos only disable
                    // rotation and leave the chrome as it is.
                    if (StringUtils.isImage(item.path)) {
                        if (titleView.getVisibility() == View.INVISIBLE) {
                            titleView.setVisibility(View.VISIBLE);
                        }
                        if (bottomBar.getVisibility() == View.INVISIBLE) {
                            bottomBar.setVisibility(View.VISIBLE);
                        }
                        updateToolsState(false);
                    } else if (StringUtils.isVideo(item.path)) {
                        updateToolsState(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    zoomView = pagerAdapter.getCurrentView();
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // A new drag clears the current page's tap counter, so taps before a swipe do
                    // not count toward a gesture after it.
                    pagerAdapter.getCurrentView().resetTapCount();
                }
            }
        });

        confirmDialog = new ConfirmDialog(this, new DialogHost.DialogListener() {
            @Override
            public void onButtonClick(int btnId) {
                switch (btnId) {
                    case 11: {
                        int index = viewPager.getCurrentItem();
                        AppLog.log("operation--->Make sure to delete the image:" + index);
                        // Deletes the file, then removes the view, drops the item, and broadcasts
                        // the path. Once the list is empty, the screen closes through onKeyReturn.
                        MediaItem item = pagerAdapter.getItem(index);
                        if (item != null) {
                            String filePath = item.path;
                            File file = new File(filePath);
                            // Stops only when the delete failed and the file is still there. A
                            // file already removed elsewhere gives false from delete and false
                            // from exists, so its entry is still dropped.
                            if (!file.delete() && file.exists()) {
                                break;
                            }
                            // Takes the current view before removeItem changes the adapter's data,
                            // so the view removed is the deleted page.
                            viewPager.removeView(pagerAdapter.getCurrentView());
                            pagerAdapter.removeItem(index);
                            BroadcastUtil.send(filePath);
                            if (pagerAdapter.isEmpty()) {
                                BigImageActivity.this.onKeyReturn();
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });

        operationListener = new PreviewListener() {
            @Override
            public void onMenuClose() {
                hidePreviewMenu();
            }

            @Override
            public void onFullscreenChanged(boolean isFullscreen) {
                // Any fullscreen change while the video is visible closes the player. Release and
                // removal run in a posted runnable that checks for null again, and clearing
                // videoView lets the next 4096 message build a fresh player.
                if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
                    MainViewActivity.instance.onPreviewClosed();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (videoView != null) {
                                playerController.release();
                                rootView.removeView(videoView);
                                videoView = null;
                            }
                        }
                    });
                }
            }

            @Override
            public void onAddItem(String path, String title) {
                MediaItem item = new MediaItem();
                item.path = path;
                item.title = title;
                pagerAdapter.insertItem(0, item);
                currentIndex++;
                viewPager.setCurrentItem(currentIndex, false);
            }
        };
        // Given to videoView at creation. playerController is created before
        // setBrightAudioCallBack, so it is non-null when this fires.
        brightCallback = new PlayerController.BrightCallback() {
            @Override
            public void onBright(boolean isAuto, boolean isVideo, int value, boolean isDimming) {
                playerController.handleBright(isAuto, isVideo, value, isDimming);
            }
        };
    }

    public final void findViews() {
        titleView = findViewById(R.id.ctv_big_img_titleView);
        shareButton = findViewById(R.id.iv_big_img_share);
        rootView = findViewById(R.id.fl_rootview);
        // The preview menu is attached to rootView, the same container that later holds the video
        // player.
        previewMenu = new PreviewMenu(this, rootView);

        leftRotateButton = findViewById(R.id.iv_big_img_left_rotation);
        rightRotateButton = findViewById(R.id.iv_big_img_right_rotation);
        deleteButton = findViewById(R.id.iv_big_img_delete);

        bottomBar = findViewById(R.id.ll_big_img_bottom_parent);
        viewPager = findViewById(R.id.vp_big_img);
        viewPager.setEnabled(false);
        viewPager.setOffscreenPageLimit(0);
        // Uses integer math with the multiplication first. A width of 1080 and a baseScale of 2
        // give 1080 * 2 / 640 = 3 pixels.
        viewPager.setPageMargin(GlobalUnit.screenWidth * LayoutMetrics.baseScale / 640);

        if (GlobalUnit.isTablet) {
            shareButton.setVisibility(View.INVISIBLE);
        }
    }

    public final void loadIntentData() {
        Intent intent = getIntent();
        // CurSelectIndex is one-based, with a default of 1. A value of 3 gives position 2, while
        // 1, 0 or a negative value all end at position 0.
        int initialIndex = intent.getIntExtra("CurSelectIndex", 1) - 1;
        if (initialIndex > -1) {
            currentIndex = initialIndex;
        } else {
            currentIndex = 0;
        }
        imageOnly = intent.getBooleanExtra("imgOnly", false);

        ArrayList videoList = (ArrayList) intent.getSerializableExtra("dataList");
        if (videoList != null) {
            // Sets the title and tool state for the starting item directly, before the adapter
            // exists, instead of relying on a page change callback.
            MediaItem mediaItem = (MediaItem) videoList.get(currentIndex);
            if (mediaItem != null) {
                if (StringUtils.isImage(mediaItem.path)) {
                    updateToolsState(false);
                } else if (StringUtils.isVideo(mediaItem.path)) {
                    updateToolsState(true);
                }
            }
            titleView.setText(mediaItem.title);
        }

        pagerAdapter = new ImagePagerAdapter(this, imageOnly, pagerListener, videoList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
    }

    public void hidePreviewMenu() {
        if (previewMenu != null) {
            previewMenu.hide();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result for request code 2 resets the video only while the player is showing.
        if (requestCode == 2 && videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.reset();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWindow();
        refreshScreenState();
        // In TV mode the screen is locked to landscape, following the sensor.
        if (ScreenUtils.isTvMode()) {
            applyOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // Kept in previewContainer so the PageHost methods addPreviewView and removePreviewView
        // can layer views onto it.
        previewContainer = (FrameLayout) getLayoutInflater().inflate(R.layout.big_image_layout, null);
        setContentView(previewContainer);
        findViews();
        initListeners();
        initAnimations();
        loadIntentData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and unregisters the screen-off receiver before the BaseActivity
        // cleanup in releaseResources.
        if (videoView != null) {
            videoView.release();
        }
        BroadcastUtil.unregister(screenOffReceiver);
        releaseResources();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A visible video resumes playing. Otherwise a return from the share flow clears sharing.
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.resume();
        } else if (sharing) {
            sharing = false;
        }
    }

    Animation.AnimationListener showListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(final Animation animation) {

        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    titleView.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {

        }
    };

    public final void initAnimations() {
        // The guard makes repeated calls do nothing, so the listeners are attached only once. Both
        // fades last 300 ms.
        if (showAnimation != null) return;

        showAnimation = new AlphaAnimation(0, 1);
        showAnimation.setDuration(300);
        showAnimation.setAnimationListener(showListener);
        hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setDuration(300);
        hideAnimation.setAnimationListener(hideListener);
    }

    @Override
    public boolean onKeyReturn() {
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.hideControls();
            return true;
        }
        if (previewMenu != null && previewMenu.isShowing()) {
            previewMenu.dismiss();
            return true;
        }
        this.finish();
        return false;
    }

    @Override
    public void onBackRequested() {
        finish();
    }

    @Override
    public void addPreviewView(PageView pageView) {
        previewContainer.addView(pageView);
    }

    @Override
    public void removePreviewView(PageView pageView) {
        previewContainer.removeView(pageView);
    }

    @Override
    public boolean onPlaybackChanged(boolean isPlaying) {
        if (playerController != null) {
            if (isPlaying) {
                playerController.show();
            } else {
                playerController.hide();
            }
        }
        return true;
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        operationListener.onFullscreenChanged(isFullscreen);
    }

    @Override
    public void onConfigChanged(boolean isFullscreen, Configuration newConfig) {
        if (videoView != null) {
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.width = GlobalUnit.screenWidth;
            params.height = GlobalUnit.screenHeight;
            videoView.setLayoutParams(params);
            videoView.onConfigChanged(newConfig);
        }
        if (pagerAdapter != null) {
            pagerAdapter.refresh();
        }
        if (previewMenu != null) {
            previewMenu.onConfigChanged(newConfig);
        }
        if (playerController != null) {
            playerController.setPortrait(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        }
    }

    /**
     * startIndex is one-based, because loadIntentData subtracts 1. Passing 1 opens the first item.
     */
    public static void openImageList(Context context, ArrayList<MediaItem> mediaList, int startIndex) {
        openImageListWithOptions(context, mediaList, startIndex, false);
    }

    public static void openImageListWithOptions(Context context, ArrayList<MediaItem> mediaList, int startIndex, boolean imageOnly) {
        // A null context or empty list returns without starting anything.
        if (context == null || StringUtils.isEmptyList(mediaList)) return;
        Intent intent = new Intent(context, BigImageActivity.class);
        intent.putExtra("CurSelectIndex", startIndex);
        // The list is passed as a Serializable extra, so its items are serialized along with it.
        intent.putExtra("dataList", mediaList);
        intent.putExtra("imgOnly", imageOnly);
        context.startActivity(intent);
    }

    /**
     * An empty path returns at once. Otherwise the path is wrapped in a one-item list with index
     * 1, which loadIntentData turns into position 0.
     */
    public static void openSingleImage(Context context, String path, String title, boolean imageOnly) {
        if (StringUtils.isEmpty(path)) return;
        ArrayList<MediaItem> mediaList = new ArrayList<>();
        MediaItem item = new MediaItem();
        item.path = path;
        item.title = title;
        mediaList.add(item);
        openImageListWithOptions(context, mediaList, 1, imageOnly);
    }
}
