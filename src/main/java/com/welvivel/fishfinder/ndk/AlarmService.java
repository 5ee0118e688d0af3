package com.welvivel.fishfinder.ndk;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;

/**
 * Plays the three alarm sounds on the alarm stream. One shared instance is reached through getOb,
 * and the constructor reloads the sounds each time it runs.
 */
public class AlarmService {
    private static final int MSG_PLAY = 1;				//报警声音通知

    private static final int XM_PWMID_POWER	= 0x200;	// 报警：电量过低
    private static final int XM_PWMID_FISH	= 0x300;	// 报警：发现鱼
    private static final int XM_PWMID_WATER	= 0x600;	// 报警：深度太浅

    private static AlarmService instance;
    private long nTime;

    /**
     * This lazy creation has no lock, so two threads calling it at once could each build a pool.
     * Callers are expected to reach it from one thread.
     */
    public static AlarmService getOb(){
        if(instance == null){
            instance = new AlarmService();
        }
        return instance;
    }
    public AlarmService(){
        // The field initializers run before this body, so m_soundPool is still null here and
        // nothing is released.
        if(m_soundPool != null){
            m_soundPool.release();
        }

        ContextUtil context = ContextUtil.getContext();
        m_soundPool = new SoundPool(3, AudioManager.STREAM_ALARM, 0);
        soundIDs[0] = m_soundPool.load(context, R.raw.voltage_alarm, 0);
        soundIDs[1] = m_soundPool.load(context, R.raw.fish_alarm, 0);
        soundIDs[2] = m_soundPool.load(context, R.raw.depth_alarm, 0);
    }


    /**
     * Binds to the looper of the thread that creates the service. Native callbacks arrive on their
     * own threads, and posting here moves playback onto that looper.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PLAY:{
                    /* 语音播放报警 */
                    int pos = 1;
                    int alarmId = msg.arg1;
                    switch(alarmId) {
                        case XM_PWMID_POWER:pos = 0;break;
                        case XM_PWMID_FISH:{
                            pos = 1;
                            fishCount();
                        }break;
                        case XM_PWMID_WATER:pos = 2;break;
                        // An unknown alarm id falls back to the low-power sound at index 0.
                        default:pos = 0;break;
                    }
                    // Each call plays once, at full volume on both channels, with no loop and
                    // normal speed. A play still queued when onDestroy ran finds no pool.
                    if (m_soundPool != null) {
                        m_soundPool.play(soundIDs[pos], 1, 1, 0, 0, 1);
                    }
                }break;
            }
        }
    };

    private int nFishCount = 0;

    private int[] soundIDs = new int[3];
    private SoundPool  m_soundPool;// 声音资源池

    //报警触发调入，通过Handler播放
    public void onPlay(int pwmid){
        if (m_soundPool == null) {
            return;
        }
        // Drops any play still queued, so a burst of alarms sounds only the latest one.
        mHandler.removeMessages(MSG_PLAY);
        mHandler.obtainMessage(MSG_PLAY, pwmid, 0).sendToTarget();
    }

    /**
     * Counts fish alarms inside a 60-second window. A call 60 s or more after the window started
     * restarts the window at 0. For example, alarms at 0 s, 10 s and 20 s give counts 0, 1 and 2.
     */
    private void fishCount(){
        if(System.currentTimeMillis() - nTime < 60 * 1000 ){
            nFishCount++;
        }else{
            nTime = System.currentTimeMillis();
            nFishCount = 0;
        }

        // A count of 0 leaves the published ConfigInfo value untouched, so the previous window's
        // total stays visible.
        if(nFishCount > 0){
            ConfigInfo.nWXFishCount = nFishCount;
        }
    }

    //当前activity pause调入
    public void onPause(){
        if (m_soundPool == null) {
            return;
        }
        m_soundPool.autoPause();
    }

    //当前activity resume调入
    public void onResume(){
        if (m_soundPool == null) {
            return;
        }
        m_soundPool.autoResume();
    }

    //当前activity destroy调入
    public void onDestroy(){
        if(m_soundPool == null){
            return;
        }
        m_soundPool.release();
        // Cleared so the later play, pause and resume calls on this instance return early instead
        // of using a released pool; getOb then builds a new instance, which loads the sounds again.
        m_soundPool = null;
        instance = null;
    }
}
