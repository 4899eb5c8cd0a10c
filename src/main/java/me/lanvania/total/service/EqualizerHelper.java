/*
 * Holds Android audio effects for one audio session (equalizer, virtualizer, bass boost, preset
 * reverb) together with setting values for them. run(sessionId) releases any effects it holds and
 * attaches new, enabled ones to that session. stop() disables them without freeing them, and
 * releaseEQObjects() frees and clears them. The band, virtualizer, bass boost and reverb values
 * are plain fields set and read through accessors and are not applied to the effects here.
 */
package me.lanvania.total.service;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import me.lanvania.total.TotalApp;

public class EqualizerHelper {
    
    private Virtualizer mVirtualizer;
    private BassBoost mBassBoost;
    private PresetReverb mReverb;
    private Equalizer mEqualizer;
    /**
     * Changed only through setIsEqualizerSupported; run() does not update it.
     */
    private boolean mIsEqualizerSupported = true;
    /**
     * Per-band levels, each defaulting to 16.
     */
    private int m50HzLevel = 16;
    private int m130HzLevel = 16;
    private int m320HzLevel = 16;
    private int m800HzLevel = 16;
    private int m2kHzLevel = 16;
    private int m5kHzLevel = 16;
    private int m12kHzLevel = 16;


    /**
     * Effect strengths default to zero and the reverb preset to PRESET_NONE.
     */
    private short mVirtualizerLevel = 0;
    private short mBassBoostLevel = 0;
    private short mReverbSetting = PresetReverb.PRESET_NONE;

    Context mContext;
    TotalApp mApp;

    /**
     * Stores the application context and casts it to TotalApp, so a ClassCastException follows if
     * the application is of another class.
     */
    public EqualizerHelper (Context context) {
        mContext = context.getApplicationContext();
        mApp = (TotalApp) mContext;
    }


    public int get12kHzLevel() {
        return m12kHzLevel;
    }

    public int get130HzLevel() {
        return m130HzLevel;
    }

    public int get2kHzLevel() {
        return m2kHzLevel;
    }

    public int get320HzLevel() {
        return m320HzLevel;
    }

    public int get50HzLevel() {
        return m50HzLevel;
    }

    public int get5kHzLevel() {
        return m5kHzLevel;
    }

    public int get800HzLevel() {
        return m800HzLevel;
    }

    public BassBoost getBassBoost() {
        return mBassBoost;
    }

    public short getBassBoostLevel() {
        return mBassBoostLevel;
    }

    public Equalizer getEqualizer() {
        return mEqualizer;
    }

    public PresetReverb getReverb() {
        return mReverb;
    }

    public short getReverbSetting() {
        return mReverbSetting;
    }

    public Virtualizer getVirtualizer() {
        return mVirtualizer;
    }

    public short getVirtualizerLevel() {
        return mVirtualizerLevel;
    }

    public boolean isEqualizerSupported() {
        return mIsEqualizerSupported;
    }

    /**
     * Fields are nulled after release, so a later stop() or release skips these objects and run()
     * can attach fresh ones.
     */
    public void releaseEQObjects() {
        if (mEqualizer != null) mEqualizer.release();

        if (mVirtualizer != null) mVirtualizer.release();

        if (mBassBoost != null) mBassBoost.release();

        if (mReverb != null) mReverb.release();

        mEqualizer = null;
        mVirtualizer = null;
        mBassBoost = null;
        mReverb = null;
    }


    /**
     * Previous effects are released first so none stay attached when switching sessions; each new
     * effect is created with priority 0 and enabled at once.
     */
    public void run(int sessionId) {

        if (mEqualizer != null) {
            mEqualizer.release();
            mEqualizer = null;
        }
        if (mVirtualizer != null) {
            mVirtualizer.release();
            mVirtualizer = null;
        }
        if (mBassBoost != null) {
            mBassBoost.release();
            mBassBoost = null;
        }
        if (mReverb != null) {
            mReverb.release();
            mReverb = null;
        }

        try {

            //Equalizer, Virtualizer, etc.
            mEqualizer = new Equalizer(0, sessionId);
            mEqualizer.setEnabled(true);

            mVirtualizer = new Virtualizer(0, sessionId);
            mVirtualizer.setEnabled(true);

            mBassBoost = new BassBoost(0, sessionId);
            mBassBoost.setEnabled(true);

            mReverb = new PresetReverb(0, sessionId);
            mReverb.setEnabled(true);


        }catch (IllegalArgumentException e) {
            // When a constructor rejects the session with IllegalArgumentException, only the
            // equalizer is released and cleared; effects created before the failure stay assigned.
            e.printStackTrace();
            if (mEqualizer != null) mEqualizer.release();
            mEqualizer = null;
        }


    }

    public void set12kHzLevel(int m12kHzLevel) {
        this.m12kHzLevel = m12kHzLevel;
    }

    public void set130HzLevel(int m130HzLevel) {
        this.m130HzLevel = m130HzLevel;
    }

    public void set2kHzLevel(int m2kHzLevel) {
        this.m2kHzLevel = m2kHzLevel;
    }

    public void set320HzLevel(int m320HzLevel) {
        this.m320HzLevel = m320HzLevel;
    }

    public void set50HzLevel(int m50HzLevel) {
        this.m50HzLevel = m50HzLevel;
    }

    public void set5kHzLevel(int m5kHzLevel) {
        this.m5kHzLevel = m5kHzLevel;
    }

    public void set800HzLevel(int m800HzLevel) {
        this.m800HzLevel = m800HzLevel;
    }

    /**
     * Replacing an effect through a setter does not release the one held before.
     */
    public void setBassBoost(BassBoost mBassBoost) {
        this.mBassBoost = mBassBoost;
    }

    public void setBassBoostLevel(short mBassBoostLevel) {
        this.mBassBoostLevel = mBassBoostLevel;
    }

    public void setEqualizer(Equalizer mEqualizer) {
        this.mEqualizer = mEqualizer;
    }

    public void setIsEqualizerSupported(boolean mIsEqualizerSupported) {
        this.mIsEqualizerSupported = mIsEqualizerSupported;
    }

    public void setReverb(PresetReverb mReverb) {
        this.mReverb = mReverb;
    }

    public void setReverbSetting(short mReverbSetting) {
        this.mReverbSetting = mReverbSetting;
    }

    public void setVirtualizer(Virtualizer mVirtualizer) {
        this.mVirtualizer = mVirtualizer;
    }

    public void setVirtualizerLevel(short mVirtualizerLevel) {
        this.mVirtualizerLevel = mVirtualizerLevel;
    }

    /**
     * Disables the effects but keeps them; releaseEQObjects() or run() is still needed to free
     * them.
     */
    public void stop() {
        if (mEqualizer != null) mEqualizer.setEnabled(false);
        if (mVirtualizer != null) mVirtualizer.setEnabled(false);
        if (mBassBoost != null) mBassBoost.setEnabled(false);
        if (mReverb != null) mReverb.setEnabled(false);
    }
    
}
