/*
 * Shows a QR code built from a stored owner card number. onCreate reads key kahao from the
 * yezhuxinxikahao preferences. When it is empty, an input and a button validate and save a number;
 * when it is present, a delete button appears and generation starts at once. Either path sets
 * cardNumber and then runs the single asyncTask, which shows a progress dialog, builds mBitmap off
 * the UI thread through toQRCode, and then either puts the image in the view or reports failure.
 */
package com.android.tlkj.longquan.ui.other;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.tlkj.longquan.R;
import com.android.tlkj.longquan.ui.module.base.ToolbarActivity;
import com.android.tlkj.longquan.util.ToBase64;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;

public class MyQRActivity extends ToolbarActivity {

    EditText editText;
    Button button;
    Button btn_delete;
    ImageView img;
    /**
     * Read by the background task, so it must be assigned before asyncTask.execute.
     */
    String cardNumber;
    /**
     * Created in onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myqr);

        editText = (EditText) findViewById(R.id.myqr_number);
        button = (Button) findViewById(R.id.myqr_btn);
        btn_delete = (Button) findViewById(R.id.delete_cardid);
        img = (ImageView) findViewById(R.id.myqr_img);

        SharedPreferences sp = mContext.getSharedPreferences("yezhuxinxikahao", MODE_PRIVATE);
        String card = sp.getString("kahao", "");
        if (TextUtils.isEmpty(card)) {
            editText.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.GONE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cardNumber = editText.getText().toString();
                    if (TextUtils.isEmpty(cardNumber)) {
                        Toast.makeText(mContext, "请输入业主信息卡号", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the length is checked: "12345" is rejected, while any 10-character text
                    // passes.
                    if (cardNumber.length() != 10) {
                        Toast.makeText(mContext, "业主信息卡号为10位数字，请核实！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    SharedPreferences sp = mContext.getSharedPreferences("yezhuxinxikahao", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("kahao", cardNumber);
                    // commit writes synchronously, so the number is saved before generation
                    // starts.
                    editor.commit();
                    asyncTask.execute();
                    // An AsyncTask instance runs only once and a second execute throws
                    // IllegalStateException, so the listener is removed after the first valid
                    // submit.
                    button.setOnClickListener(null);
                }
            });
        } else {
            btn_delete.setVisibility(View.VISIBLE);
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences settings = getSharedPreferences("yezhuxinxikahao", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove("kahao");
                    editor.commit();
                    // Removing the saved number and closing means the next visit to this screen
                    // shows the input form again.
                    finish();
                }
            });

            editText.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            cardNumber = card;
            asyncTask.execute();
        }
    }

    /**
     * Field initializers run at construction, so the task exists before onCreate calls execute.
     * cardNumber must be set before execute is called.
     */
    final AsyncTask asyncTask = new AsyncTask() {
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Encodes cardNumber with "|||" appended, e.g. "0123456789" becomes
                // "0123456789|||". Any exception is only printed and leaves mBitmap null, which
                // onPostExecute reports as a failure.
                toQRCode(cardNumber + "|||");
                Thread.sleep(300);
            } catch (WriterException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(mContext, "请稍等", "正在生成...");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object o) {
            if (mBitmap != null) {
                img.setImageBitmap(mBitmap);
                // Both branches dismiss the dialog; only the success branch checks isShowing
                // first.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } else {
                dialog.dismiss();
                Toast.makeText(mContext, "二维码生成失败", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(o);
        }
    };

    /**
     * 二维码图片
     */
    private Bitmap mBitmap;

    /**
     * 生成二维码。白色为(255,255,255)，黑色为(0,0,0)
     *
     * @throws WriterException
     */
    private void toQRCode(final String content) throws WriterException, IOException {
        // 生成二维码
        String qrStr = ToBase64.toBase64(content);
        Log.d("number_1", qrStr);
        // The toBase64 result passes through ToBase64.toHex, and the QR code holds that final
        // string.
        qrStr = ToBase64.toHex(qrStr);
        Log.d("number_2", qrStr);
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // Asks for a 150x150 matrix; width and height are then read back from the matrix rather
        // than assumed.
        BitMatrix matrix = multiFormatWriter.encode(qrStr, BarcodeFormat.QR_CODE, 150, 150);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Pixels are stored row by row at index y*width+x, so with width 150, x 3 and
                    // y 2 land at 303. Set modules become opaque black and the rest opaque white.
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }
            }
        }

        // Assigned only after encoding succeeds, so mBitmap stays null if an earlier step throws.
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
