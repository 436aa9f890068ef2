/*
 * Holds the logged-in User in a process-wide AtomicReference backed by Configuration, which
 * persists it. Setting and logout write both places. getLoginedUser reads the cache first and
 * falls back to Configuration, refilling the cache, and every other getter goes through it. All
 * public methods synchronize on the class, and logout hands listener notification to TaskExecutor
 * after clearing state.
 */
package cc.velroro.circle.manager;

import cc.velroro.circle.bo.User;
import cc.velroro.circle.config.Configuration;

import com.velroro.common.thread.TaskExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 登录用户管理类
 */
public class LoginUserManager {
    private static final AtomicReference<User> loginUserCache = new AtomicReference<User>();
    /**
     * Copy-on-write, so listeners can register or unregister from any thread without extra
     * locking.
     */
    private static final List<LogoutListener> logoutListeners = new CopyOnWriteArrayList<LogoutListener>();

    public static void addLogoutListener(LogoutListener listener) {
        // The contains check keeps a listener from being added twice, so it is notified once per
        // logout.
        if (!logoutListeners.contains(listener)) {
            logoutListeners.add(listener);
        }
    }

    public static void removeLogoutListener(LogoutListener listener) {
        logoutListeners.remove(listener);
    }

    /**
     * 处理登出时的处理过程
     */
    public static interface LogoutListener {
        public void onLogout();
    }

    /**
     * 记录登录用户信息
     * 
     * @param configuration
     * @param user
     *            登录用户对象
     */
    public static synchronized void setLoginUser(Configuration configuration, User user) {
        loginUserCache.set(user);
        configuration.setLoginUser(user);
    }

    /**
     * 取得登录的用户
     * 
     * @param configuration
     *            配置对象
     * @return 登录用户或null
     */
    public static synchronized User getLoginedUser(Configuration configuration) {
        User user = loginUserCache.get();

        if (user == null) {
            // A null configuration is tolerated only here: with an empty cache it returns null
            // instead of failing, while a cached user is still returned.
            if (configuration == null) {
                return null;
            }
            user = configuration.getLoginUser();
            if (user != null) {
                loginUserCache.set(user);
            }
        }

        return user;
    }

    /**
     * 取得登录用户的id
     * 
     * @param configuration
     *            配置对象
     * @return 登录用户的id或null
     */
    public static synchronized String getLoginedUserId(Configuration configuration) {
        // The static lock is reentrant, so calling the synchronized getLoginedUser from inside
        // this synchronized method does not block.
        User loginedUser = getLoginedUser(configuration);
        return loginedUser != null ? loginedUser.getUserId() : null;
    }

    /**
     * 取得登录用户的地区或null
     * 
     * @param configuration
     *            配置对象
     * @return 登录用户的地区或null
     */
    public static synchronized String getLoginedUserRegion(Configuration configuration) {
        User loginedUser = getLoginedUser(configuration);
        return loginedUser != null ? loginedUser.getCode() : null;
    }

    /**
     * 取得登录用户的账号
     * 
     * @param configuration
     *            配置对象
     * @return 登录用户的账号或null
     */
    public static synchronized String getLoginedUserNumber(Configuration configuration) {
        User loginedUser = getLoginedUser(configuration);
        return loginedUser != null ? loginedUser.getUserNumber() : null;
    }

    /**
     * 取得登录用户的名称
     * 
     * @param configuration
     *            配置对象
     * @return 登录用户的名称或null
     */
    public static synchronized String getLoginedUserName(Configuration configuration) {
        User loginedUser = getLoginedUser(configuration);
        return loginedUser != null ? loginedUser.getUserName() : null;
    }

    /**
     * 检查是否登录
     * 
     * @param configuration
     *            配置对象
     * 
     * @return true为已登录，false为未登录
     */
    public static synchronized boolean isLogined(Configuration configuration) {
        return getLoginedUser(configuration) != null;
    }

    /**
     * 登出
     * 
     * @param configuration
     *            配置对象
     * 
     * @return 刚才登录的账号
     */
    public static synchronized User logout(Configuration configuration) {
        // Returns what is in the cache, not what Configuration held, so the result is null if no
        // getter has loaded the user since process start.
        User user = loginUserCache.get();
        loginUserCache.set(null);
        configuration.setLoginUser(null);

        // Listeners run inside the task given to TaskExecutor.execute rather than within this
        // synchronized method, and they see the user already cleared from both the cache and
        // Configuration.
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                int size = logoutListeners.size();
                for (int i = 0; i < size; i++) {
                    logoutListeners.get(i).onLogout();
                }
            }
        });
        return user;
    }

}
