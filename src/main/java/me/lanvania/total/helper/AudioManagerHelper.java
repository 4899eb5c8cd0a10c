/*
 * A plain holder: every field has a setter, and all but hasAudioFocus have a getter. Nothing is
 * checked or derived, so each value stays false or 0 until it is set.
 */
package me.lanvania.total.helper;

/**
 * Audio focus and ducking state that RemoteControl keeps while it steps the music volume down to
 * a target and back up to the original level.
 */
public class AudioManagerHelper {

    private boolean hasAudioFocus;
    private boolean audioDucked;
    /**
     * targetVolume, currentVolume and originalVolume are kept exactly as given. The helper never
     * relates them to each other, so whoever steps the volume must keep the current level between
     * target and original.
     */
    private int targetVolume;
    private int currentVolume;
    private int originalVolume;
    /**
     * These hold how far one step moves the level, one amount for lowering and one for raising.
     */
    private int stepDownIncrement;
    private int stepUpIncrement;

    public void setHasAudioFocus(boolean hasAudioFocus) {
        this.hasAudioFocus = hasAudioFocus;
    }

    public boolean isAudioDucked() {
        return audioDucked;
    }

    public void setAudioDucked(boolean audioDucked) {
        this.audioDucked = audioDucked;
    }

    public int getTargetVolume() {
        return targetVolume;
    }

    public void setTargetVolume(int targetVolume) {
        this.targetVolume = targetVolume;
    }

    public int getCurrentVolume() {
        return currentVolume;
    }

    public void setCurrentVolume(int currentVolume) {
        this.currentVolume = currentVolume;
    }

    public int getOriginalVolume() {
        return originalVolume;
    }

    public void setOriginalVolume(int originalVolume) {
        this.originalVolume = originalVolume;
    }

    public int getStepDownIncrement() {
        return stepDownIncrement;
    }

    public void setStepDownIncrement(int stepDownIncrement) {
        this.stepDownIncrement = stepDownIncrement;
    }

    public int getStepUpIncrement() {
        return stepUpIncrement;
    }

    public void setStepUpIncrement(int stepUpIncrement) {
        this.stepUpIncrement = stepUpIncrement;
    }
}
