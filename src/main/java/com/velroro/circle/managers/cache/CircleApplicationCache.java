/*
 * Keeps one process-wide holder, created by setInstance with a Context, that exposes an
 * AndroidConfiguration, the login user, a user-info lookup and a pending initial fragment choice.
 * getInstance returns null until setInstance has run. User lookups try a static in-memory map
 * first, then the database through UserInfoDBManager, and then ask CircleTaskManager for a network
 * refresh. Entries in memory count as fresh for `time` milliseconds.
 */
package com.velroro.circle.managers.cache;

import android.content.Context;
import android.os.Bundle;

import cc.velroro.circle.config.AndroidConfiguration;
import cc.velroro.circle.config.Configuration;

import com.velroro.circle.beans.dbmodle.UserInfo;
import com.velroro.circle.beans.httpentity.GetUserIconAndNameResp;
import com.velroro.circle.managers.db.UserInfoDBManager;
import com.velroro.circle.managers.http.CircleTaskManager;
import com.velroro.circle.managers.http.callback.GetUserCompletedListener;
import com.velroro.circle.ui.fragment.FragmentFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleApplicationCache
{

    /**
     * Assigned only by setInstance; a second setInstance call replaces the holder along with its
     * Context and configuration.
     */
    private static CircleApplicationCache instance;
    private Context context;
    private Configuration configuration;
    
    /**
     * Static and recreated by every setInstance call, so a re-initialisation drops all cached
     * users.
     */
    private static Map<String, UserInfo> userCacheMap;
    /**
     * Worked example for the memory check: an entry stamped at t=1000 is served until t=1099; at
     * t=1100 the age is 100, which is not below 100, so the lookup falls through to the database.
     */
    private final int time =  100;// cache validity in milliseconds
    
    private FragmentFactory.FragmentType initType;
    
    private Bundle initBundle;

    private CircleApplicationCache(Context context)
    {
        this.context = context;
        configuration = new AndroidConfiguration(context);
    }

    public static CircleApplicationCache getInstance()
    {
        return instance;
    }

    public static void setInstance(Context context)
    {
        instance = new CircleApplicationCache(context);
        userCacheMap = new HashMap<String, UserInfo>();
    }

    public Context getContext()
    {
        return context;
    }

    public Configuration getConfiguration()
    {
        return configuration;
    }

    public String getLoginUserID()
    {
        return configuration.getLoginUser().getUserId();
    }
    
    public UserInfo getLoginUserInfo()
    {
        String userID = configuration.getLoginUser().getUserId();
        return getUserInfo(userID);
    }
    
    public void getLoginUserInfo(final GetUserCompletedListener listener)
    {
        String userID = configuration.getLoginUser().getUserId();
        getUserInfo(listener, userID);
    }
    /**
     * Builds a response with result true and fills its list before notifying. A fresh memory hit
     * or a fresh database row is reported synchronously with one entry. Otherwise a network
     * request is made and the listener is called later from its callback.
     */
    public void getUserInfo(final GetUserCompletedListener listener,final String userID){
        final List<UserInfo>info_list = new ArrayList<UserInfo>();
        final GetUserIconAndNameResp resp = new GetUserIconAndNameResp();
        resp.setResult(true);
        resp.setInfo_list(info_list);
        if (userCacheMap.containsKey(userID)&&System.currentTimeMillis()-userCacheMap.get(userID).getLastUpdateTime()<time ) 
        {
            info_list.add(userCacheMap.get(userID));
            listener.completedTask(resp);
        }
        else
        {
            UserInfo userInfo = UserInfoDBManager.find(getContext(), "USERID = ? ", new String[]{userID});
            
            // The database test uses a strict greater-than, so a row exactly 100 ms old is still
            // used directly rather than refreshed.
            if(userInfo==null||System.currentTimeMillis()-userInfo.getLastUpdateTime() > time){
                CircleTaskManager.getUserIconAndName(new GetUserCompletedListener()
                {
                    
                    @Override
                    public void completedTask(GetUserIconAndNameResp result)
                    {
                        // Re-reads the database after the request completes; if no row exists the
                        // list stays empty, so the listener receives a successful response with no
                        // users.
                        UserInfo userInfo = UserInfoDBManager.find(getContext(), "USERID = ? ", new String[]{userID});
                        if(userInfo == null){
                            userInfo = new UserInfo(userID, userID, null, null);
                        }
                        else{
                            info_list.add(userInfo);
                        }
                        // Passes the locally built resp, not the result delivered to this
                        // callback.
                        listener.completedTask(resp);
                    }
                }, userID);
                
            }
            else{
                // Restamping before caching lets repeat lookups within the next 100 ms skip the
                // database.
                userInfo.setLastUpdateTime(System.currentTimeMillis());
                userCacheMap.put(userID, userInfo);
                info_list.add(userInfo);
                listener.completedTask(resp);
            }
        }
    }
    
    /**
     * Never returns null: when no row exists, it returns a placeholder that uses userID for both
     * of its first two fields and is not cached. The network request started here is not waited
     * for, so a stale database row is still returned.
     */
    public UserInfo getUserInfo(String userID)
    {
        UserInfo userInfo;
        if (userCacheMap.containsKey(userID)&&System.currentTimeMillis()-userCacheMap.get(userID).getLastUpdateTime()<time ) 
        {
            userInfo = userCacheMap.get(userID);
        }
        else
        {
            userInfo = UserInfoDBManager.find(getContext(), "USERID = ? ", new String[]{userID});
            
            if(userInfo==null||System.currentTimeMillis()-userInfo.getLastUpdateTime() > time){
                // refresh in the background; the result is not awaited here
                CircleTaskManager.getUserIconAndName(new GetUserCompletedListener()
                {
                    
                    @Override
                    public void completedTask(GetUserIconAndNameResp result)
                    {
                    }
                }, userID);
                
            }
            if(userInfo == null){
                userInfo = new UserInfo(userID, userID, null, null);
            }
            else{
                // Even a row judged stale above is stamped now and cached, so memory serves it for
                // the next 100 ms.
                userInfo.setLastUpdateTime(System.currentTimeMillis());
                userCacheMap.put(userID, userInfo);
            }
        }
        return userInfo;
    }
    public FragmentFactory.FragmentType getInitType()
    {
        return initType;


    }
    /**
     * Type and bundle are always set together; both getters return null until this is called.
     */
    public void setInitType(FragmentFactory.FragmentType initType,Bundle bundle)
    {
        this.initType = initType;
        this.initBundle = bundle;
    }

    public Bundle getInitBundle()
    {
        return initBundle;
    }
}
