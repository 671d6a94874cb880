package com.galmetra.bus.consumer.ui.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import com.galmetra.bus.consumer.model.TicketInfo;
import com.galmetra.bus.consumer.qrcode.QrCodeEncoder;
import com.galmetra.bus.consumer.util.ToastUtils;

import java.io.ByteArrayOutputStream;

/**
 * A tapped e-ticket shows its code full screen: the QR code of the ticket number (609 px, as the
 * ticket detail draws it), handed to QrCodeImageActivity as PNG bytes under "bitmap". The list's
 * header row is no ticket and is ignored.
 */
class TicketItemClickListener implements AdapterView.OnItemClickListener {

    private final DigitalTicketActivity activity;

    TicketItemClickListener(DigitalTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof TicketInfo)) {
            return;
        }
        try {
            Bitmap code = QrCodeEncoder.encode(((TicketInfo) item).getTicketNumber(), 609);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            code.compress(Bitmap.CompressFormat.PNG, 100, png);
            Intent intent = new Intent(activity, QrCodeImageActivity.class);
            intent.putExtra("bitmap", png.toByteArray());
            activity.startActivity(intent);
        } catch (Exception e) {
            // no ticket number, or it does not fit a QR code
            ToastUtils.showShort(activity, "电子票二维码生成失败");
        }
    }
}
