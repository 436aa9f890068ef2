/*
 * Runs circle operations against the server and the local circle store, mostly off the UI thread.
 * Each task-launching instance method builds one AsyncTask or ProgressTask subclass from its
 * arguments and executes it. The task calls CircleApi in doInBackground and may write the outcome
 * through CircleDataManager. It then hands the result to an optional listener in onPostExecute on
 * the UI thread. The static updateSystemCircleTypes and unAsynUpdateCircleDetail do their network
 * and cache work on the caller's thread, and the two matching tasks reuse them. The only instance
 * state is the Context from the constructor; methods that take an Activity pass that Activity to
 * their task instead.
 */
package cc.velroro.circle.circle;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import cc.velroro.circle.R;
import cc.velroro.circle.bo.CircleInfo;
import cc.velroro.circle.bo.CircleLabel;
import cc.velroro.circle.bo.CircleType;
import cc.velroro.circle.bo.GroupInfo;
import cc.velroro.circle.bo.GroupMember;
import cc.velroro.circle.bo.User;
import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.AppPreferences;
import cc.velroro.circle.config.Configuration;
import cc.velroro.circle.contacts.ContactGroupDao;
import cc.velroro.circle.data.UserInfoDataManager;
import cc.velroro.circle.manager.LoginUserManager;
import cc.velroro.circle.network.CircleApi;
import cc.velroro.circle.network.CircleRequestLauncher;
import cc.velroro.circle.progress.ProgressTask;
import cc.velroro.circle.xmpp.CircleMessageCodec;
import cc.velroro.circle.xmpp.XMPPMessageWapper;
import cc.velroro.im.xmpp.IXMPPMessage;
import cc.velroro.im.xmpp.SendResult;

import com.velroro.common.network.ResponseResult;
import com.velroro.utils.ui.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Methods that start a task return before its network call runs, so results arrive only through
 * the listener passed in, and a null listener means the result is dropped after any cache writes.
 */
public class CircleOperationUtils {

	private static final String TAG = CircleOperationUtils.class.getName();

	/**
	 * Shared by the launchers that take no Activity, and read directly by isCircleBeDelState and
	 * getMyCircles for toasts and preferences.
	 */
	private Context context;

	/**
	 * create instance
	 * 
	 * @param context
	 */
	public CircleOperationUtils(Context context) {
		this.context = context;
	}

	/***
	 * judge circle state
	 */
	public boolean isCircleBeDelState(String id, String groupId) {
		// Starts as true and is cleared only when the stored group flag is neither 10 nor 11. Flag
		// 10 shows the circle_be_removed toast and flag 11 the circle_be_del toast. A caller
		// therefore gets true only after the user has been shown a reason.
		boolean isBeDel = true ;
		if(ContactGroupDao.getGroupFlag(context, id, groupId) == 10){
            ToastUtil.showShortToast(context,context.getResources().getString(R.string.circle_be_removed), Toast.LENGTH_SHORT);
		}else if(ContactGroupDao.getGroupFlag(context, id, groupId) == 11){
            ToastUtil.showShortToast(context,context.getResources().getString(R.string.circle_be_del), Toast.LENGTH_SHORT);
		}else{
			isBeDel = false;
		}
		return isBeDel;
	}

     
     
    /** A listener interface of recommended circle labels */
    public interface OnRecommendCircleLabelsListener {
        /**
         * Called on the UI thread with the labels from the server, or with null when the response
         * was missing or not successful.
         */
        void onGetRecommendCircleLabels(List<CircleLabel> labels);
    }

    //---------------------------------------------------------------------Begin Methods----------------------------------------------------------------

    /** Update system circle types asynchronously */
    public void updateSystemCircleTypes(boolean isForceUpdate) {
        // With no listener, the only lasting effect is the cache write done by the static
        // updateSystemCircleTypes.
        new UpdateSystemCircleTypesTask(context, isForceUpdate).execute();
    }

    /** Update system circle types asynchronously */
    public void updateSystemCircleTypes(boolean isForceUpdate, OnSystemCircleTypesListener lsn) {
        new UpdateSystemCircleTypesTask(context, isForceUpdate, lsn).execute();
    }

    /** Update recommend circle labels asynchronously */
    public void updateRecommendCircleLabel(String userId, double lat, double longi) {
        // Fire-and-forget: fetched labels only reach CircleDataManager.setRecommendCircleLabels.
        new RecommendCircleLabelTask(context, userId, lat, longi).execute();
    }

    /** Update recommend circle labels asynchronously */
    public void updateRecommendCircleLabel(String userId, double lat, double longi, OnRecommendCircleLabelsListener lsn) {
        new RecommendCircleLabelTask(context, userId, lat, longi, lsn).execute();
    }

    /**
     * listType is echoed back so a single listener can tell apart results of several list
     * requests.
     */
    public interface OnListCircleListListener {
        public void onGetCircleList(int listType, List<CircleInfo> circles);
    }

    /** Get the specified circle list */
    public void getCircleList(String userId, int listType, double curLat, double curLng, OnListCircleListListener lsn) {
        // listType 201 fetches nearby circles and 200 recommended circles; any other value makes
        // the listener receive null.
        new LoadCircleListTask(context, userId, listType, curLat, curLng, lsn).execute();
    }

    public interface OnGetUserCirclesListener {
        /**
         * targetUserId is echoed back for matching. circles is null when no user is logged in or
         * an exception occurs, empty when the server reports failure, and the server list on
         * success.
         */
        public void onGetCircleListComplete(String targetUserId, List<CircleInfo> circles);
    }

    public void getUserCircles(String userId, String targetUserId, double latitude, double longitude, OnGetUserCirclesListener listener) {
        new GetUserCirclesTask(context, userId, targetUserId, latitude, longitude, listener).execute();
    }

    /**
     * Same task as getUserCircles; when userId equals targetUserId the task also reconciles the
     * local circle store.
     */
    public void getLoginUserCircles(String userId, String targetUserId, double latitude, double longitude, OnGetUserCirclesListener listener) {
        new GetUserCirclesTask(context, userId, targetUserId, latitude, longitude, listener).execute();
    }

    /**
     * Builds no task: it gathers the logged-in user's id and number and the last saved position,
     * then lets CircleRequestLauncher run the request and report through callback.
     */
    public void getMyCircles(final int type, CircleRequestLauncher.ResultCallback callback) {
        AndroidConfiguration configuration = new AndroidConfiguration(context);
        String userId = LoginUserManager.getLoginedUserId(configuration);
        String userNumber = LoginUserManager.getLoginedUserNumber(configuration);
        AppPreferences preferences = new AppPreferences(context);
        // Coordinates become strings by concatenation, e.g. a stored 121.5 is sent as "121.5";
        // longitude is passed ahead of latitude.
        String longitude = preferences.getLongitude() + "";
        String latitude = preferences.getLatitude() + "";

        CircleRequestLauncher.getUserCircleList(context, type, userId, userNumber, longitude, latitude, callback);
    }

    public interface OnSearchCirclesListener {
        public void onSearchComplete(List<CircleInfo> result);
    }

    /** Search circles from service */
    public void searchCircles(Activity activity, String keyword, int pageIndex, int pageSize, String sort, double latitude, double longitude, OnSearchCirclesListener lsn) {
        // The task constructor takes latitude and longitude before sort, a different order from
        // this method's parameters.
        new SearchCirclesTask(activity, keyword, pageIndex, pageSize, latitude, longitude, sort, lsn).execute();
    }

    public interface OnVerifyMessageListener {
        /**
         * result is true only when the server accepted an apply request.
         */
        public void onVerifyResult(boolean result, String tips);
    }

    /** Send a verify message */
    public void sendVerifyMessage(Activity activity, String circleId, String circleName, String circleMsg,
            String toUserId, String userName,  String messageType, OnVerifyMessageListener lsn) {
        new SendVerifyMessageTask(activity, circleId, circleName, circleMsg, toUserId, userName, messageType, lsn).execute();
    }

    public interface OnCircleDetailListener {
        /**
         * isExists reports whether the circle is in the local store after the detail fetch, which
         * may itself have inserted it.
         */
        public void onGetCircleDetail(CircleInfo circle, boolean isExists);
    }

    /** Get circle's detail information */
    public void getCircleDetail(String circleId, String userId, double latitude, double longitude, OnCircleDetailListener lsn) {
        // The task constructor takes latitude and longitude before userId, unlike this method's
        // parameter order.
        new CircleDetailTask(context, circleId, latitude, longitude, userId, lsn).execute();
    }

    public interface OnCreateCircleListener {
        /**
         * isSucc is true whenever the server returned a circle, whether or not the local insert
         * succeeded.
         */
        public void onCreateCircleComplete(CircleInfo circle, boolean isSucc);
    }

    /** Create a circle */
    public void createCircle(Activity activity, String userId, CircleInfo info, OnCreateCircleListener lsn) {
        new CreateCircleTask(activity, userId, info, lsn).execute();
    }

    public interface OnLocalCircleListListener{
    }

    /** Get the local circle list from database */
	public void getLocalCircleList(String userId, OnLocalCircleListListener lsn) {
		new LoadLocalCirclesTask(context, userId, lsn).execute();
	}



     public void reportCircle(Activity activity, String circleId, String userId, String reason){
          // The outcome is shown only as a success or failure toast; there is no listener.
          new ReportCircleTask(activity, circleId, userId, reason).execute();
     }

	/** asyn task to get system circle types */
	private final class UpdateSystemCircleTypesTask extends AsyncTask<Void, Integer, List<CircleType>>{

		private boolean isForceUpdate;
        /**
         * Shadows the outer context field, so the task uses the context it was built with.
         */
        private final Context context;
        private OnSystemCircleTypesListener lsn;

        @Override
        protected List<CircleType> doInBackground(Void... params) {
            // Delegates to the static method, so both the network call and the cache writes run
            // off the UI thread.
            return CircleOperationUtils.updateSystemCircleTypes(context, isForceUpdate);
        }

        @Override
        protected void onPostExecute(List<CircleType> result) {
            // lsn is null for the two-argument constructor; result may be null when the request
            // failed.
            if(lsn != null) { 
                lsn.onGetSystemCircleTypes(result);
            }
        }

        public UpdateSystemCircleTypesTask(Context context, boolean isForceUpdate) {
            this(context, isForceUpdate, null);
        }

        public UpdateSystemCircleTypesTask(Context context, boolean isForceUpdate, OnSystemCircleTypesListener lsn) {
			this.isForceUpdate = isForceUpdate;
            this.context = context;
            this.lsn = lsn;
		}
	}

    /** asyn task to get recommend circle labels */
    private final class RecommendCircleLabelTask extends AsyncTask<Void, Integer, List<CircleLabel>>{

        private final Context context;
        private final String userId;
        private final double latitude;
        private final double longitude;

        private OnRecommendCircleLabelsListener lsn;

        @Override
        protected List<CircleLabel> doInBackground(Void... params) {
            List<CircleLabel> labels = null;
            // Labels are cached only on a successful response; on failure nothing is written and
            // null is returned.
            ResponseResult responseResult = CircleApi.getRecommendedLabels(context, userId, latitude, longitude);
            if(responseResult != null && responseResult.isSuccess()){
                // The cast is unchecked because of type erasure: a list holding other element
                // types would only fail later, when a label is read.
                labels = (List<CircleLabel>) responseResult.getResultData();
                CircleDataManager.setRecommendCircleLabels(context, labels);
            }
            return labels;
        }

        @Override
        protected void onPostExecute(List<CircleLabel> result) {
            if(lsn != null) {
                lsn.onGetRecommendCircleLabels(result);
            }
        }

        public RecommendCircleLabelTask(Context context, String userId, double lat, double longi) {
            this.context = context;
            this.userId = userId;
            this.latitude = lat;
            this.longitude = longi;
            // lsn is left non-final so the five-argument constructor can set it after chaining to
            // this one.
            lsn = null;
        }

        public RecommendCircleLabelTask(Context context, String userId, double lat, double longi, OnRecommendCircleLabelsListener lsn) {
            this(context, userId, lat, longi);
            this.lsn = lsn;
        }
    }
	
	/**
	 * Static nested class, so it holds no reference to the outer instance, only its own copies of
	 * the inputs.
	 */
	private static final class LoadCircleListTask extends AsyncTask<Void, Integer, List<CircleInfo>>{

		private final Context context;

		private final String userId;

		private final int listType;

		private final double latitude;

		private final double longitude;

        private final OnListCircleListListener lsn;

        @Override
		protected List<CircleInfo> doInBackground(Void... params) {
			return loadCircles();
		}

		@Override
		protected void onPostExecute(List<CircleInfo> result) {
			if(lsn != null){
				lsn.onGetCircleList(listType, result);
			}
		}

        public LoadCircleListTask(Context context, String userId, int listType, double latitude, double longitude, OnListCircleListListener lsn) {
			this.context = context;
			this.userId = userId;
			this.listType = listType;
            this.latitude = latitude;
            this.longitude = longitude;
            this.lsn = lsn;
		}

		/** load circles from server by list type */
		private List<CircleInfo> loadCircles() {

			// Stays null for an unknown list type, a null response, or any exception.
			List<CircleInfo> circles = null;

			try {
				ResponseResult responseResult = null;

				// Both endpoints take longitude before latitude as strings, e.g. lat 31.2 and lng
				// 121.5 are sent as "121.5" then "31.2".
				if (listType == 201) {
					responseResult = CircleApi.getNearbyCircles(
							context, userId, String.valueOf(longitude),
                            String.valueOf(latitude));
				} else if (listType == 200) {
					responseResult = CircleApi.getRecommendedCircles(context, userId,
							String.valueOf(longitude), String.valueOf(latitude));
				}

				if (responseResult != null) {
					// isSuccess is not checked here, so an unsuccessful response passes on
					// whatever result data it carries, possibly null.
					circles = (List<CircleInfo>) responseResult.getResultData();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return circles;
		}
	}


	/**
	 * The interface of get System circle types listener .
	 */
	public interface OnSystemCircleTypesListener{

		/**
		 * Receives the list from the static updateSystemCircleTypes, or null when the request
		 * failed.
		 */
		public void onGetSystemCircleTypes(List<CircleType> circleTypes);
	}

     /**
      *
      * Report circle task.
      */
     private static final class ReportCircleTask extends ProgressTask<Void, Integer, Boolean> {


          private final String circleId;
          private final String userId;
          private final String reason;


          public ReportCircleTask(Activity activity, String circleId , String userId, String reason){
               super(activity);
               this.userId = userId;
               this.circleId = circleId;
               this.reason = reason;
          }

          @Override
          protected Boolean doInBackground(Void... params) {
               Boolean flag = false;
               ResponseResult resultResponse ;

               // activity is inherited from ProgressTask, which receives it through
               // super(activity).
               resultResponse = CircleApi.reportCircle(activity, userId, circleId, reason);
               if(resultResponse != null && resultResponse.isSuccess()){
                    flag = true;
               }
               return flag;
          }

          @Override
          protected void onPostExecute(Boolean result){
               // ProgressTask's own post-execute handling runs before the toast is shown.
               super.onPostExecute(result);
               // Unboxing is fine here because doInBackground only returns true or false, never
               // null.
               if(result){
                    ToastUtil.showShortToast(activity,activity.getResources().getString(R.string.circle_report_success), Toast.LENGTH_SHORT);
               }else{
                    ToastUtil.showShortToast(activity,activity.getResources().getString(R.string.circle_report_fail), Toast.LENGTH_SHORT);
               }
          }

     }


	/**
	 * 
	 * Search circles task.
	 */
    private static final class SearchCirclesTask extends ProgressTask<Void, Integer, List<CircleInfo>> {

		/**
		 * Shadows the inherited activity with the same object that was passed to super.
		 */
		private final Activity activity;

		private final String keyword;

        private final int pageIndex;

        private final int pageSize;

        private final double latitude;

        private final double longitude;

		private final String sortType;

        private final OnSearchCirclesListener lsn;

        public SearchCirclesTask(Activity activity, String keyword, int pageIndex, int pageSize, double latitude, double longitude, String sortType, OnSearchCirclesListener lsn) {
			super(activity);
			this.activity = activity;
            this.keyword = keyword;
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
            this.latitude = latitude;
            this.longitude = longitude;
			this.sortType = sortType;
            this.lsn = lsn;
		}

		@Override
		protected List<CircleInfo> doInBackground(Void... params) {
			List<CircleInfo> result;
			try {
				// Any exception from the search becomes a null result instead of escaping the
				// background thread.
				result = searchCircles2();
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<CircleInfo> result) {
			super.onPostExecute(result);
			if(lsn != null) {
				lsn.onSearchComplete(result);
			}
		}

		/** search circles */
		private List<CircleInfo> searchCircles2() {
			List<CircleInfo> circles = null;
			ResponseResult responseResult = CircleApi.searchCircles(activity,
					keyword,pageIndex, pageSize, latitude,
                    longitude, sortType);
			// Only a successful response yields data; otherwise the listener gets null, the same
			// as on an exception.
			if (responseResult != null && responseResult.isSuccess()) {
				circles = (List<CircleInfo>) responseResult.getResultData();
			}
			return circles;
		}
	}

    /**
     *
     * Get circles task by a specified user.
     */
    @Deprecated
    final class GetUserCirclesTask extends AsyncTask<Void, Integer, List<CircleInfo>> {

        private Context context;

        private String userId; // current user id

        private String targetUserId; // the user id to get circle list

        private double latitude;

        private double longitude;

        private OnGetUserCirclesListener listener;

        public GetUserCirclesTask(Context context, String userId, String targetUserId,
                double latitude, double longitude, OnGetUserCirclesListener listener) {
            this.context = context;
            this.userId = userId;
            this.listener = listener;
            this.targetUserId = targetUserId;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected List<CircleInfo> doInBackground(Void... params) {
            return loadUserCircles();
        }

        @Override
        protected void onPostExecute(List<CircleInfo> result) {

            if (listener != null) {
                listener.onGetCircleListComplete(targetUserId, result);
            }
        }

        private List<CircleInfo> loadUserCircles() {
            // Three outcomes: null when no user is logged in or an exception occurs, the empty
            // resultList when the server reports failure, and the server list on success.
            List<CircleInfo> circles = null;
            List<CircleInfo> resultList = new ArrayList<CircleInfo>();
            try {
                User loginUser = LoginUserManager
                        .getLoginedUser(new AndroidConfiguration(context));
                if (loginUser != null) {
                    // The logged-in user's stored password goes with the request, while userId is
                    // used exactly as the caller passed it.
                    String userPwd = loginUser.getPassword();
                    ResponseResult responseResult = CircleApi.getCircleListByUser(context,
                            userId, targetUserId, userPwd, longitude, latitude);

                    if (responseResult != null && responseResult.isSuccess()) {
                        circles = (List<CircleInfo>) responseResult.getResultData();

                        // Local reconciliation happens only when the requested list is the
                        // caller's own.
                        if (userId.equals(targetUserId)) {

                            // Local groups of type 1 for this user are compared with the server
                            // list by group id.
                            List<GroupInfo> groups = ContactGroupDao.listGroupsByType(context, userId, 1);

                            List<String> needRemove = new ArrayList<String>();

                            if (groups != null && groups.size() > 0) {

                                // Keyed by group id; if two server circles share an id, the later
                                // one wins.
                                HashMap<String, CircleInfo> serverCircleMap = new HashMap<String, CircleInfo>();
                                for (CircleInfo c : circles) {
                                    serverCircleMap.put(c.getGroupId(), c);
                                }

                                for (GroupInfo group: groups) {
                                    CircleInfo humanCircle = serverCircleMap.get(group.getGroupId());
                                    // A local group absent from the server list is queued for
                                    // deletion. One still present copies its local message-notify
                                    // setting onto the server copy, so the upsert below keeps that
                                    // setting. E.g. local A, B, C against server A, C queues only
                                    // B.
                                    if (humanCircle == null) {
                                        needRemove.add(group.getGroupId());
                                    } else {
                                        humanCircle.setIsMessageNotify(group.getIsMessageNotify());
                                    }
                                }

                                // 执行删除不存在的圈子
                                String[] arrCircleIds = new String[needRemove.size()];
                                // toArray fills the pre-sized array; when nothing is missing an
                                // empty array is passed.
                                CircleDataManager.deleteCircles(context, userId, needRemove.toArray(arrCircleIds));
                            }

                            // Runs even when there are no local groups, so a first load inserts
                            // every server circle.
                            CircleDataManager.updateOrInsertLocalCircles(context, userId, circles);
                        }
                    } else {
                        circles = resultList;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including one during the local sync, reports null rather than a
                // partial list.
                circles = null;
            }
            return circles;
        }
    }

    /**
     *
     * Create a circle task.
     */
    private static final class CreateCircleTask extends ProgressTask<Void, Integer, CircleInfo> {

        private final String userId;

        private final CircleInfo info;

        private final OnCreateCircleListener listener;

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask guarantees the write is
         * visible there.
         */
        private boolean isSucc;

        private boolean isInsert = false;

        public CreateCircleTask(Activity activity, String userId, CircleInfo info, OnCreateCircleListener listener) {
            super(activity);
            this.userId = userId;
            this.info = info;
            this.listener = listener;
        }

        @Override
        protected CircleInfo doInBackground(Void... params) {
            CircleInfo circle = null;
            ResponseResult response = CircleApi.createCircle(activity, userId, info);
            if (response != null && response.isSuccess()) {
                circle = (CircleInfo) response.getResultData();
            }
            // isSucc depends only on the server result, not on the local insert below.
            if (circle != null) {
                isSucc = true;

                // A portrait URL sent with the request overrides the server's portrait and
                // thumbnail URLs before saving; an empty one keeps the server's values.
                if (!TextUtils.isEmpty(info.getPortraitUrl())) {
                    circle.setPortraitUrl(info.getPortraitUrl());
                    circle.setPortraitThumbnailUrl(info.getPortraitThumbnailUrl());
                }
                isInsert = CircleDataManager.insertCircle(activity, userId, circle);
            }
            return circle;
        }

        @Override
        protected void onPostExecute(CircleInfo result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onCreateCircleComplete(result, isSucc);
            }
        }
    }

    /**
     *
     * Circle detail task.
     */
    private static final class CircleDetailTask extends AsyncTask<Void, Integer, CircleInfo> {

        private final Context context;

        private final String userId;

        private final String circleId;

        private final OnCircleDetailListener listener;

        private final double latitude;

        private final double longitude;

        /**
         * Set on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground completes.
         */
        private boolean isExists;

        public CircleDetailTask(Context context, String circleId, double latitude, double longitude, String userId, OnCircleDetailListener listener) {
            this.context = context;
            this.userId = userId;
            this.circleId = circleId;
            this.listener = listener;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected CircleInfo doInBackground(Void... params) {
            // The fetch goes first because it may store the circle locally when the user is a
            // member, and the existence check after it sees that write.
            CircleInfo circle = unAsynUpdateCircleDetail(context, circleId, latitude, longitude, userId);
            isExists = CircleDataManager.isCircleExist(context, userId, circleId);
            return circle;
        }

        @Override
        protected void onPostExecute(CircleInfo result) {
            if (listener != null) {
                listener.onGetCircleDetail(result, isExists);
            }
        }
    }

    /**
     *
     * Load local circles task.
     */
    private static final class LoadLocalCirclesTask extends AsyncTask<Void, Integer, List<CircleInfo>> {

        private final Context context;

        private final String userId;

        private final OnLocalCircleListListener listener;

        public LoadLocalCirclesTask(Context context, String userId, OnLocalCircleListListener listener) {
            super();
            this.context = context;
            this.userId = userId;
            this.listener = listener;
        }

        @Override
        protected List<CircleInfo> doInBackground(Void... params) {
            // Reads only the local store; no network request is made.
            return CircleDataManager.getCircles(context, userId);
        }

        @Override
        protected void onPostExecute(List<CircleInfo> result) {
            if (listener != null) {
                // the listener declares no callback
            }
        }
    }

    /**
     *
     * Send verify message task.
     */
    private static final class SendVerifyMessageTask extends ProgressTask<Void, Integer, Boolean> {

        private String resultMessage;

        /**
         * Field initializers run after super(activity) returns, so this sees whatever ProgressTask
         * stored in activity.
         */
        private final Configuration configuration = new AndroidConfiguration(activity);;

        private final String requestMessage;

        private final String receiverNumber;

        private final String circleId;

        private final String circleName;

        private final String messageType;

        private final String loginUserName;

        private final OnVerifyMessageListener listener;

        public SendVerifyMessageTask(Activity activity, String circleId, String circleName, String circleMsg, String toUserId,
                String userName, String messageType, OnVerifyMessageListener listener) {
            super(activity);
            this.requestMessage = circleMsg;
            // toUserId is kept as receiverNumber and passed to the apply-add call as its receiver.
            this.receiverNumber = toUserId;
            this.circleId = circleId;
            this.circleName = circleName;
            this.messageType = messageType;
            // Used only outside the request branch; the request branch encodes the logged-in
            // user's own name instead.
            this.loginUserName = userName;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return sendVerifyRequest();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onVerifyResult(result, resultMessage);
            }
        }

        /**
         * Returns false when no user is logged in.
         */
        private Boolean sendVerifyRequest() {

            User loginUser = null;
            if (LoginUserManager.isLogined(configuration)) {
                loginUser = LoginUserManager.getLoginedUser(configuration);
            }

            boolean isSucc = false;

            if (loginUser != null) {
                // One timestamp serves as both the wrapper's time and the message's server date.
                Date sendTime = new Date();
                /* Create a message wrapper which stores circle add request info. */
                XMPPMessageWapper xmppMessageWapper = new XMPPMessageWapper(IXMPPMessage.MessageDirection.OUT, sendTime);

                xmppMessageWapper.getXMPPMessage().setServerDate(sendTime);

                String portraitUrl = UserInfoDataManager.getPortraitUrlByUserId(activity, loginUser.getUserId());
                // A missing portrait becomes an empty string before it is encoded into the
                // content.
                if (portraitUrl == null) {
                    portraitUrl = "";
                }

                // set sender info
                xmppMessageWapper.getXMPPMessage().setSender(loginUser.getUserId());
                xmppMessageWapper.getXMPPMessage().setSenderName(loginUser.getUserName());

                // Only "#CircleRequest#" goes through the HTTP apply call, and success there
                // follows the server's answer.
                if ("#CircleRequest#".equals(messageType)) {
                    // message request
                    String content = CircleMessageCodec.build(messageType, circleId, circleName, requestMessage, loginUser.getUserName(),
                            portraitUrl);
                    ResponseResult result = CircleApi.applyAddCircle(activity, circleId, loginUser, receiverNumber, content);
                    if (result != null && result.isSuccess()) {
                        isSucc = true;
                    }
                } else {
                    /* Set attributes of xmppMessage just for creating the XMPP message. */
                    xmppMessageWapper.getXMPPMessage().setMessageKind(IXMPPMessage.MessageCategory.GROUPSEND);
                    // For a group send, the circle id is both receiver and group id and the circle
                    // name is the receiver name.
                    xmppMessageWapper.getXMPPMessage().setReceiver(circleId);
                    xmppMessageWapper.getXMPPMessage().setReceiverName(circleName);
					xmppMessageWapper.getXMPPMessage().setGroupId(circleId);
                    String content = CircleMessageCodec.build(messageType, circleId, circleName, requestMessage, loginUserName, portraitUrl);
                    xmppMessageWapper.getXMPPMessage().setContent(content);
                    xmppMessageWapper.getXMPPMessage().setContentType(IXMPPMessage.MessageType.MESSAGE);
                    xmppMessageWapper.getXMPPMessage().setTitle("Add Circle Request");
                    xmppMessageWapper.setSendStatus(CircleMessageCodec.SendState.SENDING);

                    SendResult sendResult = null;

                    try {
                        if (sendResult != null && sendResult.getReturnCode() == 200) {
                            isSucc = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return isSucc;
        }
    }

    //---------------------------------------------------------------------Begin Static Methods----------------------------------------------------

    /**
     * Updates system circle types.
     * 
     * @param isForceUpdate
     *            true - force update; false - if the local system circles are empty, update.
     */
    public static List<CircleType> updateSystemCircleTypes(Context context, boolean isForceUpdate) {
        // isForceUpdate is passed through to the server call unchanged.
        ResponseResult responseResult = CircleApi.getCircleTypes(context, isForceUpdate);
        List<CircleType> types = null;
        if((responseResult != null) && responseResult.isSuccess()) {
            types = (List<CircleType>) responseResult.getResultData();
            // Cache writes happen only for a successful, non-empty list; a failed or empty
            // response leaves stored types and labels as they were.
            if((types != null) && (types.size() > 0)){
                CircleDataManager.setSystemCircleTypes(context, types);
                for (CircleType t: types) {
                    if (t.getLabelList() != null) {
                        // Each type's labels are stored under that type's id; types without a
                        // label list are skipped.
                        CircleDataManager.setSystemCircleLabels(context, t.getLabelList(), t.getTypeId());
                    }
                }
            }
        }
        return types;
    }

    /**
     * Update Circle Detail without Asynchronous
     */
    public static CircleInfo unAsynUpdateCircleDetail(Context context, String circleId, double latitude, double longitude, String userId) {
        // Stays null on a failed response or an exception.
        CircleInfo circle = null;
        try {
            ResponseResult responseResult = CircleApi.getCircleInfo(context, circleId, latitude, longitude, userId);
            if((responseResult != null) && responseResult.isSuccess()){
                circle = (CircleInfo) responseResult.getResultData();
                boolean isMember = false;
                int founderIndex = -1;
                List<GroupMember> members = circle.getMembers();
                int size = members != null ? members.size() : 0;
                if (members != null && size > 0) {
                    // One pass finds both whether userId is a member and the founder's index; if
                    // the founder appears twice, the last index wins.
                    for (int i = 0; i < size; i++) {
                        if (userId.equals(members.get(i).getMemberId())) {
                            isMember = true;
                        }
                        if(circle.getFounderId().equals(members.get(i).getMemberId())){
                            founderIndex = i;
                        }
                    }
                    if (founderIndex >= 0) {
                        // Moves the founder to the front and keeps the others in order, e.g.
                        // members A, B, F, C with founder F become F, A, B, C.
                        members.add(0, members.remove(founderIndex));
                    }
                }
                // Message-notify is set to GroupInfo.NO_UPDATE on every fetched circle before any
                // save.
                circle.setIsMessageNotify(GroupInfo.NO_UPDATE);
                // Only a member's circle is stored locally; a non-member still gets the detail but
                // nothing is cached.
                if (isMember) {
                    CircleDataManager.updateOrInsertLocalCircle(context, userId, circle);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return circle;
    }
}
