/*
 * Getters return the last value set, and nothing here clears a field. A value therefore stays
 * until its setter runs again. Before the first write, strings read null and numbers read 0.
 */
package com.obterex.sdk.bi;

/**
 * 当前用户/角色信息缓存：setUserInfo、setPlayerInfo、setGameInfo、setAreaID 写入，组装埋点时读取。
 * Values live in memory only; the setters run again on every login and game start.
 */
public class FPCacheManager {
    private String mFpid;
    private long mUserCreateTimeTs;
    private String mGameUid;
    private long mGameUidCreateTs;
    /**
     * Level and VIP level are plain ints, so an unset level cannot be told apart from a real level
     * 0.
     */
    private int mLevel;
    private int mVipLevel;
    private String mAid;
    private String mGameServerId;
    private String mGameVersion;
    private String mAreaID;

    /**
     * Holder class: the JVM initialises it on the first getInstance call, which creates exactly
     * one instance without explicit locking.
     */
    private static class InstanceImpl {
        private static final FPCacheManager mInstance = new FPCacheManager();
    }

    public static FPCacheManager getInstance() {
        return InstanceImpl.mInstance;
    }

    public String getFpid() {
        return mFpid;
    }

    public void setFpid(String fpid) {
        mFpid = fpid;
    }

    public long getUserCreateTimeTs() {
        return mUserCreateTimeTs;
    }

    public void setUserCreateTimeTs(long userCreateTimeTs) {
        mUserCreateTimeTs = userCreateTimeTs;
    }

    public String getGameUid() {
        return mGameUid;
    }

    public void setGameUid(String gameUid) {
        mGameUid = gameUid;
    }

    public long getGameUidCreateTs() {
        return mGameUidCreateTs;
    }

    public void setGameUidCreateTs(long gameUidCreateTs) {
        mGameUidCreateTs = gameUidCreateTs;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getVipLevel() {
        return mVipLevel;
    }

    public void setVipLevel(int vipLevel) {
        mVipLevel = vipLevel;
    }

    public String getAid() {
        return mAid;
    }

    public void setAid(String aid) {
        mAid = aid;
    }

    public String getGameServerId() {
        return mGameServerId;
    }

    public void setGameServerId(String gameServerId) {
        mGameServerId = gameServerId;
    }

    public void setGameVersion(String gameVersion) {
        mGameVersion = gameVersion;
    }

    public String getAreaID() {
        return mAreaID;
    }

    public void setAreaID(String areaID) {
        mAreaID = areaID;
    }
}
