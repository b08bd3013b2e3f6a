/*
 * Records one voice note into a single audio file, plays it back and uploads it. initRecorder
 * picks the file path in mFileName and deletes any file already at that path. The record, stop,
 * play and cancel buttons then switch which controls are visible. Recording only begins after
 * RepairRecorderFragmentPermissionsDispatcher has checked permissions and called startRecording. A
 * background thread writes the audio and sends spectrum bytes back to the UI thread for the
 * visualizer. The commit button hands off to the parent RepairFragment, and uploadFileFromNet
 * posts the same file together with a target id.
 */
package com.android.tlkj.longquan.ui.module.housekeeper.repair;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.async.AsyncHttpHelper;
import com.android.tlkj.longquan.async.ProgressResponseHandler;
import com.android.tlkj.longquan.data.PreferenceManager;
import com.android.tlkj.longquan.data.model.User;
import com.android.tlkj.longquan.ui.module.base.BaseFragment;
import com.android.tlkj.longquan.ui.module.webview.DefaultWebViewActivity;
import com.android.tlkj.longquan.util.ToastUtil;
import com.android.tlkj.longquan.util.Utils;
import com.loopj.android.http.RequestParams;
import com.skd.androidrecording.audio.AudioRecordingHandler;
import com.skd.androidrecording.audio.AudioRecordingThread;
import com.skd.androidrecording.visualizer.VisualizerView;
import com.skd.androidrecording.visualizer.renderer.BarGraphRenderer;
import com.skd.audiowife.AudioWife;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permission-annotated methods below are reached only through
 * RepairRecorderFragmentPermissionsDispatcher, which must receive every permission result.
 */
@RuntimePermissions
public class RepairRecorderFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The one path used for recording, playback, upload and deletion, so a new recording always
     * overwrites or replaces the previous one.
     */
    private String mFileName;
    /**
     * Non-null only while a recording runs; stopRecording clears it, so calling stop again does
     * not touch a finished thread.
     */
    private AudioRecordingThread recordingThread;
    private VisualizerView visualizerView;

    private ImageButton mRecorderBut;
    private ImageButton mPlayBut;
    private ImageButton mStopBut;
    private Button mCancelBut;
    private Button mOkBut;
    /**
     * Playback container; the play branch attaches the AudioWife default UI to it, and cancel
     * strips the extra child off again.
     */
    private ViewGroup mPlayView;
    private View mStopView;
    private TextView mStatusTextView;
    private Chronometer mTimer;

    private Button mCommitBut;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repair_recorder, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Views are looked up here rather than in onCreateView because getView() is only non-null
        // once onCreateView has returned.
        super.onActivityCreated(savedInstanceState);
        initViews();
        initRecorder();
    }

    private void initRecorder() {
        mFileName = Utils.getAudioFileName(getActivity());
        // Clears audio left from an earlier session so that playback or upload cannot pick up an
        // old recording before a new one is made.
        deleteAudioFile(mFileName);
        showPlayView(false);
        showStopView(false);
        showRecorderView(true);
    }

    /**
     * INVISIBLE rather than GONE keeps the layout space reserved, so the other controls do not
     * move when this one toggles.
     */
    private void showPlayView(boolean isShow) {
        if (isShow) {
            mPlayView.setVisibility(View.VISIBLE);
        } else {
            mPlayView.setVisibility(View.INVISIBLE);
        }
    }

    private void showRecorderView(boolean isShow) {
        if (isShow) {
            mRecorderBut.setVisibility(View.VISIBLE);
        } else {
            mRecorderBut.setVisibility(View.INVISIBLE);
        }
    }

    private void showStopView(boolean isShow) {
        if (isShow) {
            mStopView.setVisibility(View.VISIBLE);
        } else {
            mStopView.setVisibility(View.INVISIBLE);
        }
    }

    private void initViews() {
        mRecorderBut = (ImageButton) getView().findViewById(R.id.recorder_but);
        mPlayBut = (ImageButton) getView().findViewById(R.id.play_but);
        mStopBut = (ImageButton) getView().findViewById(R.id.stop_but);
        mCancelBut = (Button) getView().findViewById(R.id.cancel_but);
        mOkBut = (Button) getView().findViewById(R.id.ok_but);
        mPlayView = (ViewGroup) getView().findViewById(R.id.play_layout);
        mStopView = getView().findViewById(R.id.stop_layout);
        mStatusTextView = (TextView) getView().findViewById(R.id.status_text);
        mTimer = (Chronometer) getView().findViewById(R.id.chronometer);
        visualizerView = (VisualizerView) getView().findViewById(R.id.visualizerView);

        //设置事件
        mRecorderBut.setOnClickListener(this);
        mPlayBut.setOnClickListener(this);
        mStopBut.setOnClickListener(this);
        mOkBut.setOnClickListener(this);
        mCancelBut.setOnClickListener(this);
        mCommitBut = (Button) getView().findViewById(R.id.commit);
        mCommitBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes this fragment is always hosted inside a RepairFragment; under any other
                // parent the cast throws.
                RepairFragment repairFragment = (RepairFragment) getParentFragment();
                repairFragment.uploadDataFromNet();
            }
        });
    }

    /**
     * 0 gives the primary colour and 1 gives light gray; any other index leaves the background as
     * it is.
     */
    public void setBtnColor(int whichIndex) {
        if (whichIndex == 0) {
            mCommitBut.setBackgroundResource(R.color.colorPrimary);
        } else if (whichIndex == 1) {
            mCommitBut.setBackgroundResource(R.color.light_gray);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Record hides the record and play controls, shows stop, attaches a bar renderer and
            // only then goes through the permission check. If permission is missing, the stop view
            // is already visible while the dialog or request is pending.
            case R.id.recorder_but:
                showRecorderView(false);
                showPlayView(false);
                showStopView(true);
                setupVisualizer();
                RepairRecorderFragmentPermissionsDispatcher.startRecordingWithPermissionCheck(this);
                break;
            case R.id.stop_but:
                showRecorderView(false);
                showPlayView(true);
                showStopView(false);
                stopRecording();
                break;
            case R.id.play_but:
                // Once playback has started, further play clicks are ignored until cancel resets
                // isPlayed; the player is built only once per recording.
                if (isPlayed) {
                    return;
                }
                if (audioWife == null) {
                    audioWife = new AudioWife();
                    audioWife.init(getActivity(), Uri.fromFile(new File(mFileName)))
                            .useDefaultUi(mPlayView, getActivity().getLayoutInflater())
                            .play();
                }
                isPlayed = true;
                break;
            // Returns to the initial state: stops any recording, deletes the file, and releases
            // and forgets the player so the next play builds a fresh one.
            case R.id.cancel_but:
                showRecorderView(true);
                showPlayView(false);
                showStopView(false);
                stopRecording();
                deleteAudioFile(mFileName);
                isPlayed = false;
                if (audioWife != null) {
                    audioWife.release();
                    audioWife = null;
                }
                // When the container holds exactly two children, the second is dropped so the next
                // playback starts from a single-child container.
                if (mPlayView.getChildCount() == 2) {
                    mPlayView.removeViewAt(1);
                }
                break;
        }
    }

    private void setupVisualizer() {
        Paint paint = new Paint();
        paint.setStrokeWidth(5f);
        paint.setAntiAlias(true);
        paint.setColor(this.getResources().getColor(R.color.colorPrimary));
        BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(2, paint, false);

        visualizerView.addRenderer(barGraphRendererBottom);
    }

    /**
     * Runs only after all three permissions are granted. Setting the chronometer base to the
     * current elapsed time makes it count up from zero.
     */
    @NeedsPermission({Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void startRecording() {
        mStatusTextView.setText("正在录音:");
        mTimer.setBase(SystemClock.elapsedRealtime());
        mTimer.start();
        recordingThread = new AudioRecordingThread(mFileName,
                new AudioRecordingHandler() {
                    @Override
                    public void onFftDataCapture(final byte[] bytes) {
                        // The callback arrives on the recording thread, so the view update is
                        // posted to the UI thread. It is skipped once releaseVisualizer has nulled
                        // the field in onDestroy.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (visualizerView != null) {
                                    visualizerView.updateVisualizerFFT(bytes);
                                }
                            }
                        });
                    }

                    @Override
                    public void onRecordSuccess() {

                    }

                    @Override
                    public void onRecordingError() {
                        // The error paths also stop the recording on the UI thread, which resets
                        // the label and timer and drops the thread reference.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                stopRecording();
                                Toast.makeText(getActivity(), "录音失败", Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                    }

                    @Override
                    public void onRecordSaveError() {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                stopRecording();
                                Toast.makeText(getActivity(), "保存录音失败", Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                    }
                });
        recordingThread.start();
    }

    /**
     * Can be called when nothing is recording; the label and timer are still reset, and the thread
     * part is skipped.
     */
    private void stopRecording() {
        mStatusTextView.setText("录音结束:");
        mTimer.stop();
        if (recordingThread != null) {
            recordingThread.stopRecording();
            recordingThread = null;
        }
    }

    private void releaseVisualizer() {
        visualizerView.release();
        visualizerView = null;
    }


    @Override
    public void onDestroy() {
        // Stops the thread before releasing the visualizer and deleting the file, so the recording
        // is gone once the fragment is destroyed.
        stopRecording();
        releaseVisualizer();
        if (audioWife != null) {
            audioWife.release();
        }
        deleteAudioFile(mFileName);
        super.onDestroy();
    }

    /**
     * Does nothing if no file exists at the path; the boolean result of delete is not examined.
     */
    public static void deleteAudioFile(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Set by the first play click and cleared only by cancel.
     */
    private boolean isPlayed = false;

    private AudioWife audioWife;

    @Override
    public void onPause() {
        // Releases the instance returned by AudioWife.getInstance() whenever the fragment leaves
        // the foreground.
        AudioWife.getInstance().release();
        super.onPause();
    }

    /**
     * Sends a multipart request carrying the user id, the project id from preferences, targetid
     * and the recorded file. If the file cannot be opened, the method returns before any request
     * is made.
     */
    public void uploadFileFromNet(String targetid) {
        RequestParams params = new RequestParams();
        User user = User.getUserFromDb();
        params.put("ukey", user.uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("targetid", targetid);
        try {
            params.put("audio", new File(mFileName), "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // The entity can be replayed if the client retries, and with JSON streaming off the file
        // goes out as a form part.
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);
        AsyncHttpHelper.post("Account/UserUpload.ashx", params, new ProgressResponseHandler(getActivity(), "正在上传...") {
            @Override
            public void onResponseString(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    String code = object.optString("code");
                    // optString yields an empty string for a missing code, so the comparison
                    // cannot throw; only "1" counts as success and opens the user's repair record
                    // page.
                    if (code.equals("1")) {
                        Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getActivity(), DefaultWebViewActivity.class);
                        intent.putExtra("title", "我的报修记录");
                        intent.putExtra("url", "http://203.0.113.10:9906/Repair/?ukey=" + User.getUserFromDb().uid);
                        startActivity(intent);
                    } else {
                        // On failure, the server's message field is shown as is, and an empty
                        // message gives an empty toast.
                        String message = object.optString("message");
                        Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged, and the user sees nothing
                    // beyond the progress handler.
                    e.printStackTrace();
                }
            }
        });
    }

    @OnPermissionDenied({Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void denied() {
        ToastUtil.show(getActivity(), "无此权限将导致无法录音");
    }

    @OnNeverAskAgain({Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void notAsk() {
        Utils.showAlert(getActivity(), "因您拒绝提供此权限，所以将无法录音");
    }

    @OnShowRationale({Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showWhy(final PermissionRequest request) {
        new AlertDialog.Builder(getActivity()).setMessage("需要提供此权限才可录音").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can start recording or report the denial.
        RepairRecorderFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
