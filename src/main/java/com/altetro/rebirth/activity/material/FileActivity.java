/*
 * Shows one folder's materials in a pull-to-refresh grid split into three tabs by audit status
 * ("0", "1", "2"), and lets users with stored permission flags select items to delete or to change
 * their audit status. Tab clicks, pulls, returns from child screens, a finished-upload broadcast
 * and successful delete or audit requests all set pageNum and call queryMaterialList, which loads
 * one page into materialList and hands it to the adapter. The shared editable flag decides whether
 * an item click toggles selection or opens the detail screen; the popup menu enters edit mode and
 * tv_right leaves it. The folder extra must be present before initUI runs, and the receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.altetro.rebirth.activity.material;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velroro.utils.ContextUtils;
import com.google.gson.reflect.TypeToken;
import com.altetro.rebirth.R;
import com.altetro.rebirth.activity.material.adapter.MaterialAdapter;
import com.altetro.rebirth.activity.material.bean.Folder;
import com.altetro.rebirth.activity.material.bean.Material;
import com.altetro.rebirth.activity.material.bean.Param;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.GsonUtil;
import com.altetro.rebirth.utils.ToastUtil;
import com.altetro.rebirth.utils.Utils;
import com.altetro.rebirth.utils.encrypt.TokenUtil;
import com.altetro.rebirth.utils.ui.DialogUtil;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshBase;
import com.altetro.rebirth.view.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FileActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Folder folder;
    private PullToRefreshGridView gv_file;
    private GridView actualGridView;
    private LinearLayout ll_edit;
    private TextView tv_right;
    private TextView tv_delete;
    private TextView tv_audit;
    private MaterialAdapter mAdapter;
    /**
     * True while the grid is in selection mode; kept in step with the adapter's own editable flag.
     */
    private boolean editable;
    private ImageView iv_right;
    private LinearLayout ll_to_publish;
    private LinearLayout ll_published;
    private LinearLayout ll_under_carriage;
    private View v_line_to_publish;
    private View v_line_published;
    private View v_line_under_carriage;
    private List<Material> materialList = new ArrayList<Material>();
    /**
     * 1-based page sent with each list request; reset to 1 for a full reload and raised by
     * pull-up.
     */
    private int pageNum = 1;
    /**
     * Page size sent to the server, and also the threshold that decides whether pull-up stays
     * enabled.
     */
    private int pageSize = 40;
    /**
     * Filter sent with each list request, set by the tab clicks to "0", "1" or "2".
     */
    private String auditStatus;
    /**
     * True only when the folder's type is 2 and the modifyFolder preference is set.
     */
    private boolean editPermission;
    /**
     * Action label shown on tv_audit and reused in the audit confirmation and success messages.
     */
    private String operateName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);

        // initUI reads folder.name at once, so the launching screen must pass a "folder" extra.
        folder = (Folder) getIntent().getSerializableExtra("folder");
        initUI();
        registerReceiver(broadcastReceiver, new IntentFilter("action_material_upload_finish"));

        // Runs the first tab's click handler so the screen opens on status "0" with its
        // permissions applied and its first page loading.
        ll_to_publish.callOnClick();
    }

    private PopupWindow popupWindow_more;
    /**
     * Request codes that onActivityResult uses to tell the folder edit screen from the file detail
     * screen.
     */
    private static final int REQUEST_CODE_FOLDER_EDIT = 1;
    private static final int REQUEST_CODE_FILE_DETAIL = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From folder edit, a result with isDelete true closes this screen with RESULT_OK. A null
        // result reloads the first page. A result with isDelete false does nothing.
        if (requestCode == REQUEST_CODE_FOLDER_EDIT) {
            if (data != null) {
                boolean isDelete = data.getBooleanExtra("isDelete", false);
                if (isDelete) {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                pageNum = 1;
                queryMaterialList();
            }
        } else if (requestCode == REQUEST_CODE_FILE_DETAIL) {
            // The detail screen triggers a reload only when it reports hasChange true.
            if (data != null) {
                boolean hasChange = data.getBooleanExtra("hasChange", false);
                if (hasChange) {
                    pageNum = 1;
                    queryMaterialList();
                }
            }
        }
    }

    private void initUI() {
        tv_title.setText(folder.name);

        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.btn_more);
        iv_right.setOnClickListener(this);

        // Folder edit permission needs both folder type 2 and the modifyFolder preference; every
        // other type is read-only for folder edits.
        if (folder.folderType == 2) {
            if (spu.getBoolean("modifyFolder", false)) {
                editPermission = true;
            } else {
                editPermission = false;
            }
        } else {
            editPermission = false;
        }

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("完成");
        tv_right.setOnClickListener(this);

        ll_to_publish = (LinearLayout) findViewById(R.id.ll_to_publish);
        v_line_to_publish = findViewById(R.id.v_line_to_publish);
        ll_to_publish.setOnClickListener(this);

        ll_published = (LinearLayout) findViewById(R.id.ll_published);
        v_line_published = findViewById(R.id.v_line_published);
        ll_published.setOnClickListener(this);

        ll_under_carriage = (LinearLayout) findViewById(R.id.ll_under_carriage);
        v_line_under_carriage = findViewById(R.id.v_line_under_carriage);
        ll_under_carriage.setOnClickListener(this);

        // GridView
        gv_file = (PullToRefreshGridView) findViewById(R.id.gv_file);

        // 设置模式为既可以下拉也可以上拉
        gv_file.setMode(PullToRefreshBase.Mode.BOTH);
        gv_file.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down always restarts from the first page, and the success handler then
                // clears the old items.
                pageNum = 1;
                queryMaterialList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // pageNum is bumped before the request, and a failed request steps it back, so
                // the next pull retries the same page.
                pageNum++;
                queryMaterialList();
            }
        });
        // The inner GridView is reached through the pull-to-refresh wrapper, because the selector
        // must be set on the real grid.
        actualGridView = gv_file.getRefreshableView();
        // 使用透明的选择器，去掉点击高亮
        actualGridView.setSelector(new ColorDrawable(0));

        mAdapter = new MaterialAdapter(this);
        gv_file.setOnItemClickListener(this);
        gv_file.setAdapter(mAdapter);

        ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
        // The edit bar stays hidden until selection mode is entered from the popup menu.
        ll_edit.setVisibility(View.GONE);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);
        // The delete button is shown only to users with the delMoveResource preference; the tab
        // handlers repeat this check.
        if (spu.getBoolean("delMoveResource", false)) {
            tv_delete.setVisibility(View.VISIBLE);
        } else {
            tv_delete.setVisibility(View.GONE);
        }
        tv_audit = (TextView) findViewById(R.id.tv_audit);
        tv_audit.setOnClickListener(this);
    }

    private void queryMaterialList() {
        // pageSize, pageNum and userId go at the top level, while folder id, audit filter and
        // identity fields go inside a JSON "args" object.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageSize", pageSize);
        params.put("pageNum", pageNum);
        params.put("userId", spu.getString("userId"));
        // A fresh token is generated from the stored one for every list request.
        Param param = new Param(TokenUtil.generateNewToken(spu.getString("token")),
                spu.getString("userId"), spu.getString("class_id"),
                spu.getString("school_id"));
        param.folderId = folder.id;
        param.auditStatus = auditStatus;
        params.put("args", VolleyUtil.convertListToJsonObject(param, false));
        VolleyUtil.requestJSONObject(this, 1, HttpUrl.URL_MATERIAL_FILE_LIST, params, new VolleyUtil.IData() {

            @Override
            public void success(JSONObject response) {
                // The refresh spinner is stopped on success and on fail.
                gv_file.onRefreshComplete();
                String listJson = VolleyUtil.getList(response);
                List<Material> tempList = GsonUtil.toArrayListfromJson(listJson, new TypeToken<ArrayList<Material>>() {
                }.getType());
                // The first page replaces the list and later pages append to it, so pageNum must
                // be set before this call.
                if (pageNum == 1) {
                    materialList.clear();
                }
                // A full page means more may exist, so pull-up stays on. A short or null page,
                // such as 25 of 40 items, limits the grid to pull-down. A folder of exactly 40
                // items therefore allows one more pull-up, which returns an empty page.
                if (tempList != null && tempList.size() == pageSize) {
                    gv_file.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    gv_file.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                if (!Utils.listIsNullOrEmpty(tempList)) {
                    materialList.addAll(tempList);
                }

                // The same list object is passed back each time, and setList makes the adapter
                // redraw.
                mAdapter.setList(materialList);
            }

            @Override
            public void fail(String msg) {
                gv_file.onRefreshComplete();
                // Never drops below 1, so a failed first-page load leaves pageNum at 1.
                if (pageNum > 1) {
                    pageNum--;
                }
                ToastUtil.showToast(FileActivity.this, msg);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Material item = (Material) parent.getItemAtPosition(position);
        // In selection mode a click toggles the item in the adapter's selected list, and
        // notifyDataSetChanged redraws its marked state.
        if (editable) {
            if (mAdapter.getSelectedList().contains(item)) {
                mAdapter.getSelectedList().remove(item);
            } else {
                mAdapter.getSelectedList().add(item);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            // Items with flag 0 show a still-transcoding message instead of opening.
            if (item.flag == 0) {
                ToastUtil.showToast(this, "文件正在转码，请稍后查看！");
            } else {
                // swf items are checked through backupSrcUrl and all others through url. The check
                // only decides whether to open, because the detail screen receives the whole item.
                String fileUrl = ("swf".equals(item.type)) ? item.backupSrcUrl : item.url;
                if (Utils.isEmpty(fileUrl)) {
                    ToastUtil.showToast(this, "文件不存在！");
                } else {
                    Intent intent = new Intent(this, FileDetailActivity.class);
                    intent.putExtra("material", item);
                    // The literal 2 equals REQUEST_CODE_FILE_DETAIL, so the result reaches that
                    // branch of onActivityResult.
                    startActivityForResult(intent, 2);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // A dialog helper is built for every click, but only the delete and audit cases use it.
        DialogUtil dialogUtil = new DialogUtil(this, false);
        switch (viewId) {
            // Leaving edit mode restores the folder title, swaps the done button for the menu
            // button, clears editable in the activity and the adapter, then redraws and hides the
            // edit bar.
            case R.id.tv_right:
                tv_title.setText(folder.name);
                tv_right.setVisibility(View.GONE);
                iv_right.setVisibility(View.VISIBLE);
                editable = false;
                mAdapter.setEditable(false);
                mAdapter.setList(materialList);
                ll_edit.setVisibility(View.GONE);
                break;
            case R.id.tv_delete:
                // Deletion runs only after the user confirms.
                dialogUtil.showDialog("确定删除吗？", "", new DialogUtil.OnDialogSureClickListener() {

                    @Override
                    public void onDialogSureBtnClick() {
                        deleteFile();
                    }
                });
                break;
            case R.id.iv_right:
                // The title changes as soon as the menu opens, before any menu item is chosen.
                tv_title.setText("管理文件");
                showMorePopupWindow(v);
                break;
            // Each tab case follows the same order: label, hide all underlines, show its own, set
            // the filter, set button visibility from preferences, then query. pageNum is reset
            // to 1, so the query loads the tab's first page.
            case R.id.ll_to_publish:
                operateName = "发布";
                tv_audit.setText(operateName);
                clearSelected();
                v_line_to_publish.setVisibility(View.VISIBLE);
                auditStatus = "0";
                // Edit controls appear when the user may edit the folder, delete, or publish. If
                // already editing, the edit bar is shown; otherwise the menu button is.
                if (editPermission || spu.getBoolean("delMoveResource", false)
                        || spu.getBoolean("putOnResource", false)) {
                    if (editable) {
                        ll_edit.setVisibility(View.VISIBLE);
                    } else {
                        iv_right.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_edit.setVisibility(View.GONE);
                    iv_right.setVisibility(View.GONE);
                }
                if (spu.getBoolean("putOnResource", false)) {
                    tv_audit.setVisibility(View.VISIBLE);
                } else {
                    tv_audit.setVisibility(View.GONE);
                }
                if (spu.getBoolean("delMoveResource", false)) {
                    tv_delete.setVisibility(View.VISIBLE);
                } else {
                    tv_delete.setVisibility(View.GONE);
                }
                pageNum = 1;
                queryMaterialList();
                break;
            case R.id.ll_published:
                // The published tab offers taking items down, so its checks use putOffResource
                // instead of putOnResource.
                operateName = "下架";
                tv_audit.setText(operateName);
                clearSelected();
                v_line_published.setVisibility(View.VISIBLE);
                auditStatus = "1";
                if (editPermission || spu.getBoolean("delMoveResource", false)
                        || spu.getBoolean("putOffResource", false)) {
                    if (editable) {
                        ll_edit.setVisibility(View.VISIBLE);
                    } else {
                        iv_right.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_edit.setVisibility(View.GONE);
                    iv_right.setVisibility(View.GONE);
                }
                if (spu.getBoolean("putOffResource", false)) {
                    tv_audit.setVisibility(View.VISIBLE);
                } else {
                    tv_audit.setVisibility(View.GONE);
                }
                if (spu.getBoolean("delMoveResource", false)) {
                    tv_delete.setVisibility(View.VISIBLE);
                } else {
                    tv_delete.setVisibility(View.GONE);
                }
                pageNum = 1;
                queryMaterialList();
                break;
            case R.id.ll_under_carriage:
                // The taken-down tab reuses the publish action and the putOnResource check, like
                // the to-publish tab.
                operateName = "发布";
                tv_audit.setText(operateName);
                clearSelected();
                v_line_under_carriage.setVisibility(View.VISIBLE);
                auditStatus = "2";
                if (editPermission || spu.getBoolean("delMoveResource", false)
                        || spu.getBoolean("putOnResource", false)) {
                    if (editable) {
                        ll_edit.setVisibility(View.VISIBLE);
                    } else {
                        iv_right.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_edit.setVisibility(View.GONE);
                    iv_right.setVisibility(View.GONE);
                }
                if (spu.getBoolean("putOnResource", false)) {
                    tv_audit.setVisibility(View.VISIBLE);
                } else {
                    tv_audit.setVisibility(View.GONE);
                }
                if (spu.getBoolean("delMoveResource", false)) {
                    tv_delete.setVisibility(View.VISIBLE);
                } else {
                    tv_delete.setVisibility(View.GONE);
                }
                pageNum = 1;
                queryMaterialList();
                break;
            case R.id.tv_audit:
                // The confirmation text is built from operateName, so it matches the current tab's
                // action.
                dialogUtil.showDialog("确定" + operateName + "吗？", "", new DialogUtil.OnDialogSureClickListener() {
                    @Override
                    public void onDialogSureBtnClick() {
                        audit();
                    }
                });
                break;
        }
    }

    /**
     * Touches only the tab underlines; the adapter's selected list is not changed here.
     */
    private void clearSelected() {
        v_line_to_publish.setVisibility(View.GONE);
        v_line_published.setVisibility(View.GONE);
        v_line_under_carriage.setVisibility(View.GONE);
    }

    private void showMorePopupWindow(View v) {
        // The popup is rebuilt on each open, so its item visibility reflects the current
        // auditStatus and preferences.
        popupWindow_more = null;

        initMorePopupWindow();
        popupWindow_more.showAsDropDown(v, 0, ContextUtils.convertPX2DIP(this, 50));
    }

    public void initMorePopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_more_1, null);
        // The last constructor argument makes the popup focusable, which lets it take touches
        // before the grid.
        popupWindow_more = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		TextView tv_1 = (TextView) contentView.findViewById(R.id.tv_1);
		tv_1.setText("编辑文件夹");
		// The folder edit item uses the same condition as editPermission in initUI.
		if (spu.getBoolean("modifyFolder", false) && folder.folderType == 2) {
			tv_1.setVisibility(View.VISIBLE);
		} else {
			tv_1.setVisibility(View.GONE);
		}
		tv_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow_more.dismiss();
		        // Started with REQUEST_CODE_FOLDER_EDIT, so onActivityResult handles deletion of
		        // the folder or a reload.
		        Intent intent = new Intent(FileActivity.this, FolderEidtActivity.class);
		        intent.putExtra("folder", folder);
		        startActivityForResult(intent, REQUEST_CODE_FOLDER_EDIT);
			}
		});

		TextView tv_2 = (TextView) contentView.findViewById(R.id.tv_2);
		tv_2.setText("管理文件");
		if (auditStatus == "1") {
	    	if (spu.getBoolean("delMoveResource", false) 
	    			|| spu.getBoolean("putOffResource", false)) {
				tv_2.setVisibility(View.VISIBLE);
	    	} else {
				tv_2.setVisibility(View.GONE);
	    	}
		} else {
	    	if (spu.getBoolean("delMoveResource", false) 
	    			|| spu.getBoolean("putOnResource", false)) {
				tv_2.setVisibility(View.VISIBLE);
	    	} else {
				tv_2.setVisibility(View.GONE);
	    	}
        }
		tv_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow_more.dismiss();

				// Entering edit mode shows the done button, hides the menu button, sets editable
				// in the activity and the adapter, redraws and shows the edit bar.
				tv_right.setVisibility(View.VISIBLE);
				iv_right.setVisibility(View.GONE);
				editable = true;
				mAdapter.setEditable(true);
				mAdapter.setList(materialList);
				ll_edit.setVisibility(View.VISIBLE);
		    	if (spu.getBoolean("delMoveResource", false)) {
		    		tv_delete.setVisibility(View.VISIBLE);
		    	} else {
		    		tv_delete.setVisibility(View.GONE);
		    	}
		    	// In edit mode the audit button shows if either action flag is set, while the tab
		    	// handlers check only their own tab's flag.
		    	if (spu.getBoolean("putOnResource", false) 
		    			|| spu.getBoolean("putOffResource", false)) {
		    		tv_audit.setVisibility(View.VISIBLE);
		    	} else {
		    		tv_audit.setVisibility(View.GONE);
		    	}
			}
		});

        // 设置PopupWindow可获取焦点
        popupWindow_more.setFocusable(true);
        // 设置背景
        popupWindow_more.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击PopupWindow外部区域消失
        popupWindow_more.setOutsideTouchable(true);
        popupWindow_more.setTouchable(true);
    }

	private void deleteFile() {
		List<Material> selectedList = mAdapter.getSelectedList();
		// An empty selection only shows a prompt and sends no request.
		if (Utils.listIsNullOrEmpty(selectedList)) {
			ToastUtil.showToast(this, "请选择文件");
		} else {
        	ArrayList<Integer> idList = new ArrayList<Integer>();
        	for (int i = 0; i < selectedList.size(); i++) {
				// Deletion sends each selected item's resourceId along with the current folder id.
				idList.add(selectedList.get(i).resourceId);
			}

        	Map<String, Object> params = new HashMap<String, Object>();
        	params.put("userId", spu.getString("userId"));
        	params.put("currentFolderId", folder.id);
        	params.put("resourceIds", VolleyUtil.convertListToJsonArray(idList, false));
        	VolleyUtil.requestJSONObject(FileActivity.this, 1, HttpUrl.URL_MATERIAL_FILE_DELETE, params, new VolleyUtil.IData() {

				@Override
				public void success(JSONObject response) {
		    		ToastUtil.showToast(FileActivity.this, "删除成功");
		    		pageNum = 1;
		    		// After a successful delete the first page is reloaded, so removed items leave
		    		// the grid.
		    		queryMaterialList();
				}

				@Override
				public void fail(String msg) {
					ToastUtil.showToast(FileActivity.this, msg);
				}
			});
		}
	}

    private void audit() {
    	List<Material> selectedList = mAdapter.getSelectedList();
    	if (Utils.listIsNullOrEmpty(selectedList)) {
    		ToastUtil.showToast(this, "请选择文件");
    	} else {
    		ArrayList<Integer> idList = new ArrayList<Integer>();
    		for (int i = 0; i < selectedList.size(); i++) {
    			// Audit sends folderRelId, not resourceId, for each selected item.
    			idList.add(selectedList.get(i).folderRelId);
    		}

    		Map<String, Object> params = new HashMap<String, Object>();
        	params.put("auditUserId", spu.getString("userId"));
        	// The published tab ("1") sends status "2", and both other tabs send "1". For example,
        	// selecting items on tab "2" and confirming sends them with status "1".
        	if ("1".equals(auditStatus)) {
            	params.put("auditStatus", "2");
        	} else {
            	params.put("auditStatus", "1");
        	}
        	params.put("ids", VolleyUtil.convertListToJsonArray(idList, false));
        	VolleyUtil.requestJSONObject(FileActivity.this, 1, HttpUrl.URL_MATERIAL_FILE_AUDIT, params, new VolleyUtil.IData() {

    			@Override
    			public void success(JSONObject response) {
    	    		// The success message reuses operateName, so it names the action the user
    	    		// confirmed.
    	    		ToastUtil.showToast(FileActivity.this, operateName + "成功");
    	    		pageNum = 1;
    	    		queryMaterialList();
    			}

    			@Override
    			public void fail(String msg) {
    				ToastUtil.showToast(FileActivity.this, msg);
    			}
    		});
    	}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver lives exactly as long as the
        // activity.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Handles the "action_material_upload_finish" broadcast. Only a true "result" extra reloads
     * the first page; a false or missing extra is ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean result = intent.getBooleanExtra("result", false);
            if (result) {
                pageNum = 1;
                queryMaterialList();
            }
        }
    };
}
