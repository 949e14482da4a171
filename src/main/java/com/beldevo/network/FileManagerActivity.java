/*
 * Shows the stored pictures and recordings in a grid and lets the user select items to delete.
 * onCreate inflates the layout, then runs findViews, initData and bindListeners in that order,
 * because each step uses the views or adapter set by the step before it. No flag holds select
 * mode; the visibility of the select-all view stands for it, and enterSelectMode and
 * exitSelectMode switch the title bar, the buttons and the adapter checkboxes together. The
 * broadcast receiver and the delete dialog both change the adapter's items, then leave select mode
 * if nothing is left.
 */
package com.beldevo.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.comelitgroup.tvtappandroid.R;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.skin.ClickImageView;

import unnamed.BaseActivity;
import unnamed.BroadcastUtil;
import unnamed.ConfirmDialog;
import unnamed.DialogHost;
import unnamed.GlobalUnit;
import unnamed.FileAdapter;
import unnamed.GridSpanSizeLookup;
import unnamed.PageView;
import unnamed.StorageUtil;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * 图片和录像列表页面
 */

public class FileManagerActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Result code passed to setResult when leaving the page. It is read from the "codeKey" extra,
	 * so it stays -1 when the activity was started without one.
	 */
	public int requestCode = -1;

	public CommonTitleView titleView;
	public ImageView editButton;
	public ImageView searchButton;
	public ClickImageView selectView;
	public FrameLayout deleteParent;

	public RecyclerView fileList;
	public FileAdapter adapter;
	public BroadcastReceiver receiver = null;

	public ConfirmDialog deleteDialog = null;

	public FrameLayout rootLayout = null;

	/**
	 * 设置网格列数
	 * @param spanCount 列数
	 */
	public final void setSpanCount(int spanCount) {
		// Does nothing while the adapter or list is still null, for example if it is called before
		// initData. A new GridLayoutManager is built on every call so that the span lookup is
		// bound to the manager actually installed.
		if (adapter != null && fileList != null) {
			GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
			gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(adapter, gridLayoutManager));
			fileList.setLayoutManager(gridLayoutManager);
		}
	}

	/**
	 * Serves both the back key and the title's left button. In select mode it only cancels the
	 * selection; otherwise it returns requestCode as the result code and closes. Returning true
	 * marks the key as consumed.
	 */
	@Override
	public boolean onKeyReturn() {
		// 判断当前页面模式
		if (selectView.getVisibility() == View.VISIBLE) {
			// 退出选择模式（取消的操作）
			adapter.setSelectMode(false);
			exitSelectMode();
		}
		else { 
			// 返回
			setResult(requestCode);
			finish();
		}

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v == editButton) {
			// 进入编辑（选择）模式
			enterSelectMode();
		}
		else if (v == searchButton) {
			// 搜索
        	BurialPointUtil.getInstance().sendClickEventMenuFileSearch();
			SearchFileActivity.launch((Context)this);
		}
		else if (v == deleteParent) {
			// 删除选中文件
        	boolean hasSelected = adapter.hasSelectedItems();
        	// The dialog is shown with button type 10, the type the listener in initData answers
        	// by deleting. With nothing selected, only a toast appears.
        	if (hasSelected) {
        		deleteDialog.show(getResources().getString(R.string.ServerList_Confirm_Delete), 10, -1);
        	}
        	else {
        		ToastUtils.show(getResources().getString(R.string.FileManager_Delete_No_Selected));
        	}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initWindow();
        refreshScreenState();

        if (GlobalUnit.isTablet) {
			applyOrientation(6);
		}

		// Kept as a FrameLayout in rootLayout so that preview pages can later be stacked on top of
		// the list.
		rootLayout = (FrameLayout)getLayoutInflater().inflate(R.layout.file_manager_layout, null);
		setContentView(rootLayout);
		// findViews must come before initData, which sets the list adapter, and initData must come
		// before bindListeners, which uses the adapter.
		findViews();
		initData();
		bindListeners();
	}

	@Override
	public void onDestroy() {
		// Unregistering and then nulling the receiver means a repeated call skips the unregister.
		if (null != receiver)
		{
			BroadcastUtil.unregister(receiver);
			receiver = null;			
		}
        StorageUtil.release();
		releaseResources();	//清理资源
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

        refreshScreenState();
	}

	// 进入编辑（选择）模式
	public final void enterSelectMode() {
		titleView.setLeftDrawable(R.drawable.search_close_selector); //设置左边的drawable
		// 显示“全选”按钮
		selectView.setVisibility(View.VISIBLE);
		// Select-all starts unchecked because no items are selected on entry.
		selectView.uncheck(); 
		// “删除”按钮使能
		deleteParent.setVisibility(View.VISIBLE);
		// 隐藏“修改”和“搜索”按钮
		editButton.setVisibility(View.GONE);
		searchButton.setVisibility(View.GONE);
		// 显示选择框
		adapter.setItemsCheckable(true);
	}

	// 退出选择模式
	public final void exitSelectMode() {
		// 返回按钮恢复为通常的“返回”
		titleView.setLeftDrawable(R.drawable.common_return_arrow_selector); //设置左边的drawable
		// 隐藏“全选”按钮
		selectView.setVisibility(View.GONE);
		// “删除”按钮隐藏
		deleteParent.setVisibility(View.GONE);
		// 显示“修改”和“搜索”按钮
		editButton.setVisibility(View.VISIBLE);
		searchButton.setVisibility(View.VISIBLE);
		// 隐藏选择框
		adapter.setItemsCheckable(false);
	}

	// 如果列表为空，退出编辑（选择模式）
	public final void exitSelectModeIfEmpty() {
		// Acts only while in select mode. For example, deleting the last item leaves an empty
		// list, and the page drops back to normal mode.
		if (selectView.getVisibility() == View.VISIBLE && adapter.isEmpty()) {
			exitSelectMode();
		}
	}

	// 加载数据
	public final void initData() {
		requestCode = getIntent().getIntExtra("codeKey", -1);
		adapter = new FileAdapter(this, StorageUtil.listFiles(StorageUtil.getRootPath()));
		// Tablets get three columns and other devices two. onMultiWindowChanged repeats this
		// choice when leaving multi-window mode.
		if (GlobalUnit.isTablet) {
			setSpanCount(3);
		}
		else {
			setSpanCount(2);
		}
        fileList.setAdapter(adapter);
        // Keeps the list in step with changes made elsewhere. A delete broadcast removes only the
        // item named by the "imgPath" extra, while an add broadcast relists every file under the
        // storage root.
        receiver = BroadcastUtil.register(new String[]{"delete.img.video", "add.img.video"}, new BroadcastUtil.BroadcastListener() {
			
			@Override
			public void onReceive(Intent intent) {
				if (intent == null)
					return;
				String action = intent.getAction();
				if (StringUtils.isEmpty(action))
					return;
				
				if ("delete.img.video".equals(action))
				{
					String path = intent.getStringExtra("imgPath");
					adapter.removeItem(path);
					exitSelectModeIfEmpty();
				}
				else if ("add.img.video".equals(action))
				{
					adapter.refresh(StorageUtil.listFiles(StorageUtil.getRootPath()));
				}
			}
		});
		// Reacts only to button type 10, matching the type passed to show in onClick. Any other
		// type leaves the selection untouched.
		deleteDialog = new ConfirmDialog(this, new DialogHost.DialogListener() {
			
			@Override
			public void onButtonClick(int type) {
				if (type == 10) {
					// 删除本地图片
					adapter.deleteSelected();
					exitSelectModeIfEmpty();
				}
			}
		});
	}

	// 绑定事件侦听器
	public final void bindListeners() {
		deleteParent.setOnClickListener(this);
		editButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		selectView.setOnSelectListener(new ClickImageView.OnSelectListener() {

			@Override
			public void onSelect(View v, boolean isSelected) {
				// Recounts the selection whatever isSelected value is passed in.
				adapter.updateSelectCount();
			}
		});
		titleView.setOnCustomListener(new CommonTitleView.CustomListener() {

			@Override
			public void onLeftClick(View v) {
				onKeyReturn();
			}
		});
		// When the adapter reports a change, select-all is checked only if every item is selected.
		// Otherwise, or when the change flag is false, it is unchecked.
		adapter.setOnSelectModeChangeListener(new FileAdapter.SelectModeListener() {

			@Override
			public void onSelectModeChanged(boolean changed) {
				if (changed) {
					boolean isAllSelected = adapter.isAllSelected();
					if (isAllSelected) {
						selectView.check();
					}
					else {
						selectView.uncheck();
					}
				}
				else {
					selectView.uncheck();
				}
			}
		});
	}

	// 查找界面上所有元素
	public final void findViews() {
		titleView = (CommonTitleView)findViewById(R.id.ctv_file_manager_titleView);
		editButton = (ImageView)findViewById(R.id.iv_file_manager_edit);
		searchButton = (ImageView)findViewById(R.id.iv_file_manager_search);
		selectView = (ClickImageView)findViewById(R.id.iv_file_manager_select);
		deleteParent = (FrameLayout)findViewById(R.id.fl_delete_parent);
		// The delete area starts hidden so the page opens in normal mode.
		deleteParent.setVisibility(View.GONE);
		fileList = (RecyclerView) findViewById(R.id.rv_file_manager_list);
	}
	
	/**
	 * The same code is put into the "codeKey" extra and used as the request code. It comes back as
	 * the result code when the page is left through onKeyReturn. A null activity starts nothing.
	 */
	public static void launch(Activity activity, int code)
    {
		if (activity != null)
		{
            Intent intent = new Intent(activity, FileManagerActivity.class);
            intent.putExtra("codeKey", code);
			activity.startActivityForResult(intent, code);
		}
    }

	@Override
	public void removePreviewView(PageView view) {
		rootLayout.removeView(view);
	}

	@Override
	public void addPreviewView(PageView view) {
		// Preview pages are added directly to the root FrameLayout, above the list;
		// removePreviewView takes them out again.
		rootLayout.addView(view);
	}

    @Override
    public void onMultiWindowChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowChanged(isInMultiWindowMode, newConfig);
        // Multi-window uses 2 columns; leaving it restores the column count that initData set.
        if (isInMultiWindowMode) {
            setSpanCount(2);
        }
        else {
			setSpanCount(GlobalUnit.isTablet ? 3 : 2);
		}
    }
}
