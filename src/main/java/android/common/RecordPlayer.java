/*
 * Plays one recorded audio file at a time through a single, lazily created MediaPlayer, and tells
 * a callback whenever a record stops. playRecord either switches to another record or toggles the
 * current one off. The completion listener and release both report the current record and then
 * clear it. _currentPlayRecord is the shared state: it is set only after start succeeds, and
 * playing the same record again clears it. After release, the next playRecord builds a new player.
 */
package android.common;

import android.common.exception.ApplicationException;
import android.common.log.Logger;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

public class RecordPlayer {

    /**
     * Created on the first playRecord and set back to null by release.
     */
    private MediaPlayer _mediaPlayer;
    private Record _currentPlayRecord;
    private OnRecordPlayCompleted _completed;

    public RecordPlayer(OnRecordPlayCompleted completed){
        _completed = completed;
    }

    public Record getCurrentPlayRecord() {
        return  _currentPlayRecord;
    }

    public void playRecord(Record record) {
        if (_mediaPlayer == null) {
            _mediaPlayer = new MediaPlayer();
            _mediaPlayer.setOnCompletionListener(completionListener);
        }

        if(_mediaPlayer.isPlaying()){
            // A record that is stopped for a switch or a toggle is reported first, so the callback
            // sees every record that stops.
            _completed.playCompleted(_currentPlayRecord);
            _mediaPlayer.stop();
        }

        // Playing the current record again toggles it off.
        if(_currentPlayRecord != null && _currentPlayRecord.id.equals(record.id)){
            _currentPlayRecord = null;
            return;
        }

        // reset returns the player to its idle state, so setDataSource can be called again after
        // earlier playback.
        _mediaPlayer.reset();
        try{
            File file = new File(record.path);
            FileInputStream fis = new FileInputStream(file);
            _mediaPlayer.setDataSource(fis.getFD());
            fis.close();
            _mediaPlayer.prepare();
        }
        catch(Exception e){
            Logger.error("RecordPlayer", "Failed to play record : " + record.id + " " + record.path, e);
            // On failure the error is logged and the current record is cleared. The callback is
            // not invoked here.
            _currentPlayRecord = null;
            return;
        }

        _mediaPlayer.start();

        _currentPlayRecord = record;
    }

    public boolean isPlaying(){
        return _mediaPlayer != null && _mediaPlayer.isPlaying();
    }

    public void release(){
        // The callback receives null when nothing was playing.
        _completed.playCompleted(_currentPlayRecord);
        if (_mediaPlayer != null) {
            if(_mediaPlayer.isPlaying()){
                _mediaPlayer.stop();
            }
            _mediaPlayer.release();
            _mediaPlayer = null;
        }
        _currentPlayRecord = null;
    }

    public enum AudioPlayType {
        EAR, SPEAKER_PHONE;

        public static int getValue(AudioPlayType audioPlayType){
            switch (audioPlayType){
                // EAR maps to the voice-call stream and SPEAKER_PHONE to the music stream. Any
                // other value reaches the throwing default branch.
                case EAR: return AudioManager.STREAM_VOICE_CALL;
                case SPEAKER_PHONE: return AudioManager.STREAM_MUSIC;
                default: throw new ApplicationException("RecordPlayer", "No Support type : " + audioPlayType.toString());
            }
        }
    }

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Clearing the record after a natural end means playing the same record again starts
            // it anew instead of toggling it off.
            _completed.playCompleted(_currentPlayRecord);
            _currentPlayRecord = null;
        }
    };

    public interface OnRecordPlayCompleted {
        void playCompleted(Record record);
    }

    public static class Record {
        private Guid id;
        private String path;

        public Record(Guid id, String path){
            this.id = id;
            this.path = path;
        }

        public Guid getId(){
            return this.id;
        }
    }
}
