/*
 * Search screen for stored files. Typed keywords filter the list from StorageUtil.getAllFiles and
 * the matches go to a SearchResultAdapter shown in a grid RecyclerView, with 3 columns in
 * landscape and 2 in portrait. AdvancedSearchFragment is added the first time it is opened and is
 * shown or hidden after that; its results replace the adapter data. A "delete.img.video" broadcast
 * removes the deleted path from the results, and an image picked with request code 1 opens in
 * BigImageActivity. onCreate binds the views before anything that uses them, and onDestroy
 * unregisters the broadcast receiver and clears the StorageUtil cache.
 */
package com.beldevo.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.comelitgroup.tvtappandroid.R;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.other.KeyboardUtils;

import java.util.ArrayList;

import unnamed.SearchResultAdapter;
import unnamed.GridSpanSizeLookup;
import unnamed.AdvancedSearchFragment;
import unnamed.StorageUtil;
import unnamed.SearchFileInfo;
import unnamed.BroadcastUtil;
import androidx.fragment.app.FragmentTransaction;
import unnamed.SearchResultItem;
import unnamed.StringUtils;
import unnamed.DateUtils;
import unnamed.PageView;
import unnamed.AppLog;
import unnamed.GlobalUnit;
import unnamed.BaseActivity;

public class SearchFileActivity extends BaseActivity implements View.OnClickListener {
    public ImageView advancedSearchButton;
    /**
     * Created once with the activity. Whether it has been added decides if showAdvancedSearch adds
     * it or toggles it.
     */
    public AdvancedSearchFragment advancedSearchFragment = AdvancedSearchFragment.newInstance();
    public ImageView backButton;
    public ImageView clearButton;
    public BroadcastReceiver deleteReceiver = null;
    public EditText keywordInput;
    public SearchResultAdapter resultAdapter;
    public RecyclerView resultList;
    public FrameLayout rootContainer;

    /**
     * A null context does nothing. No intent flags are added.
     */
    public static void launch(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, SearchFileActivity.class));
        }
    }

    /**
     * This and the following static accessors let the anonymous listeners in bindListeners reach
     * the activity's fields.
     */
    public static SearchResultAdapter getResultAdapter(SearchFileActivity searchFileActivity) {
        return searchFileActivity.resultAdapter;
    }

    public static ImageView getClearButton(SearchFileActivity searchFileActivity) {
        return searchFileActivity.clearButton;
    }

    public static EditText getKeywordInput(SearchFileActivity searchFileActivity) {
        return searchFileActivity.keywordInput;
    }

    public static void toggleAdvancedSearchPanel(SearchFileActivity searchFileActivity) {
        searchFileActivity.toggleAdvancedSearch();
    }

    /**
     * Does nothing until both the adapter and the list exist. Each call builds a new
     * GridLayoutManager, with span sizes decided by GridSpanSizeLookup over the current adapter.
     */
    public final void setGridColumns(int columns) {
        if (this.resultAdapter == null || this.resultList == null) {
            return;
        }
        final GridLayoutManager glm = new GridLayoutManager(this, columns);
        glm.setSpanSizeLookup(new GridSpanSizeLookup(this.resultAdapter, glm));
        this.resultList.setLayoutManager(glm);
    }

    /**
     * When the fragment is hidden or was never added, back hides the keyboard and closes the
     * screen. When the fragment is visible, back only hides it. It returns true in both cases, so
     * the event counts as handled.
     */
    @Override
    public boolean onKeyReturn() {
        if (this.advancedSearchFragment.isHidden() || !this.advancedSearchFragment.isAdded()) {
            KeyboardUtils.hideSoftInput(this.keywordInput);
            finish();
            return true;
        }
        toggleAdvancedSearch();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path;
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK (-1) and a non-empty resolved path goes on. The name
        // is the part after the last '/', so "/sdcard/a/b.jpg" gives "b.jpg", and a path with no
        // slash gives lastIndexOf = -1, so the whole path is used.
        if (requestCode == 1 && resultCode == -1 && !StringUtils.isEmpty(path = GlobalUnit.getFilePathFromUri(this, data.getData()))) {
            String name = path.substring(path.lastIndexOf("/") + 1);
            BigImageActivity.openSingleImage(this, path, name, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by reference. Clearing the text fires onTextChanged with an empty
        // string, which hides this button and empties the results.
        if (v == this.clearButton) {
            this.keywordInput.setText("");
        } else if (v == this.backButton) {
            onKeyReturn();
        } else if (v == this.advancedSearchButton) {
            BurialPointUtil.getInstance().sendClickEventMenuFileAdvSearch();
            KeyboardUtils.hideSoftInput(this.keywordInput);
            showAdvancedSearch();
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        refreshScreenState();
        // GlobalUnit.isLandscape is read only after refreshScreenState has run.
        if (GlobalUnit.isLandscape) {
            applyOrientation(6);
        }
        this.rootContainer = (FrameLayout) getLayoutInflater().inflate(R.layout.search_file_layout, null);
        setContentView(this.rootContainer);
        // bindViews must run before bindListeners and initResultList, because both dereference the
        // view fields it fills.
        bindViews();
        bindListeners();
        initResultList();
    }

    @Override
    public void onDestroy() {
        BroadcastReceiver broadcastReceiver = this.deleteReceiver;
        // The receiver is unregistered once and the field is set to null.
        if (broadcastReceiver != null) {
            BroadcastUtil.unregister(broadcastReceiver);
            this.deleteReceiver = null;
        }
        StorageUtil.clearCache();
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshScreenState();
    }

    public final void initResultList() {
        // The adapter must exist before setGridColumns, which returns without doing anything while
        // resultAdapter or resultList is null. resultList was already filled by bindViews.
        this.resultAdapter = new SearchResultAdapter(this);
        if (GlobalUnit.isLandscape) {
            setGridColumns(3);
        } else {
            setGridColumns(2);
        }
        this.resultList.setAdapter(this.resultAdapter);
        // The receiver stays registered until onDestroy. Each matching broadcast removes the item
        // whose path equals its "imgPath" extra.
        this.deleteReceiver = BroadcastUtil.register("delete.img.video", new BroadcastUtil.BroadcastListener() {
            @Override
            public void onReceive(Intent intent) {
                if (intent != null && "delete.img.video".equals(intent.getAction())) {
                    String extra = intent.getStringExtra("imgPath");
                    SearchFileActivity.getResultAdapter(SearchFileActivity.this).removeItem(extra);
                }
            }
        });
    }

    public final void bindListeners() {
        this.backButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.advancedSearchButton.setOnClickListener(this);
        this.keywordInput.addTextChangedListener(new TextWatcher() {
            // Holds the matches from the previous edit. The append-one-character case narrows this
            // list instead of rescanning all files.
            public ArrayList<SearchFileInfo> matches = new ArrayList<>();

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.isEmpty(s.toString())) {
                    // 8 is View.GONE and 0 is View.VISIBLE.
                    SearchFileActivity.getClearButton(SearchFileActivity.this).setVisibility(8);
                    SearchFileActivity.getResultAdapter(SearchFileActivity.this).clearData();
                } else {
                    SearchFileActivity.getClearButton(SearchFileActivity.this).setVisibility(0);
                    // The text is split on single spaces, so a trailing space is dropped: "cam "
                    // gives one token and refilters all files by "cam". Two spaces in a row make
                    // an empty middle token.
                    String[] inputs = s.toString().split(" ");
                    AppLog.debug((Object) ("====inputs.length = " + inputs.length));
                    // One token filters all files by it. With several tokens and exactly one
                    // character appended at the end, the previous matches are narrowed by the last token
                    // only; "cam 0" to "cam 05" narrows by "05", and an empty result stays empty.
                    // Any other edit, such as a paste or a delete, refilters all files by every
                    // token.
                    if (inputs.length == 1) {
                        this.matches = StorageUtil.filterByKeyword(StorageUtil.getAllFiles(), inputs[0]);
                    } else if (count == 1 && before == 0 && start + count == s.length() && inputs.length > 0) {
                        if (!StringUtils.isEmptyList(this.matches)) {
                            this.matches = StorageUtil.filterByKeyword(this.matches, inputs[inputs.length - 1]);
                        }
                    } else {
                        // The list is refilled in place, so the next narrowing step starts from
                        // these results.
                        this.matches.clear();
                        this.matches.addAll(StorageUtil.filterByKeywords(StorageUtil.getAllFiles(), inputs));
                    }
                    // Every non-empty edit replaces the adapter data with the current matches
                    // turned into result items.
                    SearchFileActivity.getResultAdapter(SearchFileActivity.this).setData(StorageUtil.toResultItems(this.matches));
                }
                AppLog.info("operation--->Search edit:" + s);
            }
        });
        this.keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override // android.widget.TextView.OnEditorActionListener
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 3 is EditorInfo.IME_ACTION_SEARCH, which only closes the keyboard. Any other
                // action returns false and keeps its default handling.
                if (actionId != 3) {
                    return false;
                }
                KeyboardUtils.hideSoftInput(SearchFileActivity.getKeywordInput(SearchFileActivity.this));
                return true;
            }
        });
        this.keywordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View v, MotionEvent event) {
                // 1 is MotionEvent.ACTION_UP. Both branches return false, so the touch still
                // reaches the EditText for focus and cursor placement.
                if (event.getAction() == 1) {
                    BurialPointUtil.getInstance().sendClickEventMenuFileSearch();
                    return false;
                }
                return false;
            }
        });
        // Dismissing the fragment hides it. A result replaces the adapter data and then hides the
        // fragment through the same toggle.
        this.advancedSearchFragment.setSearchCallback(new AdvancedSearchFragment.SearchCallback() {
            @Override
            public void onDismiss() {
                SearchFileActivity.this.toggleAdvancedSearch();
            }

            @Override
            public void onSearchResult(ArrayList<SearchResultItem> list) {
                SearchFileActivity.getResultAdapter(SearchFileActivity.this).setData(list);
                SearchFileActivity.this.toggleAdvancedSearch();
            }
        });
    }

    public final void bindViews() {
        this.backButton = (ImageView) findViewById(R.id.iv_close);
        this.keywordInput = (EditText) findViewById(R.id.et_keyword);
        // The hint shows today's date in the "yyyy MM dd" pattern.
        this.keywordInput.setHint(DateUtils.currentTime("yyyy MM dd"));
        this.resultList = (RecyclerView) findViewById(R.id.rv_search_list);
        this.clearButton = (ImageView) findViewById(R.id.iv_search_clear);
        this.advancedSearchButton = (ImageView) findViewById(R.id.iv_search_right);
    }

    public final void showAdvancedSearch() {
        // isDestroyed only exists from API 17, so on older versions only isFinishing guards the
        // transaction.
        if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        // The first call adds the fragment, which is then visible. Later calls toggle it, which
        // shows it when hidden and hides it when visible.
        if (!this.advancedSearchFragment.isAdded()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fl_advance_search_container, this.advancedSearchFragment);
            fragmentTransaction.commit();
            return;
        }
        toggleAdvancedSearch();
    }

    public final void toggleAdvancedSearch() {
        AppLog.debug((Object) ("advanceSearchFragment.isHidden() " + this.advancedSearchFragment.isHidden()));
        // Each call flips visibility with a committed show or hide transaction.
        if (this.advancedSearchFragment.isHidden()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.show(this.advancedSearchFragment);
            fragmentTransaction.commit();
            return;
        }
        FragmentTransaction fragmentTransaction2 = getSupportFragmentManager().beginTransaction();
        fragmentTransaction2.hide(this.advancedSearchFragment);
        fragmentTransaction2.commit();
    }

    @Override
    public void removePreviewView(PageView view) {
        // Preview pages are added to and removed from the root container, so they cover the whole
        // search layout.
        this.rootContainer.removeView(view);
    }

    @Override
    public void addPreviewView(PageView view) {
        this.rootContainer.addView(view);
    }

    @Override
    public void onConfigChanged(boolean isLandscape, Configuration newConfig) {
        // A new GridLayoutManager replaces the old one with the column count for the new
        // orientation. The fragment is only told about the change once it has been added.
        super.onConfigChanged(isLandscape, newConfig);
        if (isLandscape) {
            setGridColumns(3);
        } else {
            setGridColumns(2);
        }
        AdvancedSearchFragment advanceSearchFragment = this.advancedSearchFragment;
        if (advanceSearchFragment != null && advanceSearchFragment.isAdded()) {
            this.advancedSearchFragment.onConfigChanged(isLandscape, newConfig);
        }
    }
}
