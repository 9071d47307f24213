/*
 * Finds and decodes a QR code in the bottom-left corner of a scanned scorecard image, and renders
 * a string as a QR code image. Decoding first tries the image as given. Only when no code is found
 * does it retry on the image rotated 180 degrees, and it tags that result with ",rotate".
 * getQRCodeResult does the decode for both attempts, and the single shared instance is reached
 * through getInstance.
 */
package au.com.elriren.print.utilities;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.imageio.ImageIO;

public class QRCodeService {
    /**
     * Created eagerly when the class loads; the private constructor makes getInstance the only way
     * to obtain it.
     */
    private static QRCodeService qrCodeService = new QRCodeService();
    private QRCodeService() {}
    public static QRCodeService getInstance() {
        return qrCodeService;
    }
    
    public String getQRCodeStringFromScorecardImage(BufferedImage scorecardImage) {
    	// The code is expected in a 300x300 square at the bottom-left corner, so for a
    	// 2000-pixel-high scan the crop starts at x 0, y 1700.
    	int qrSize = 300;
        try{
        	BufferedImage qrCodeImage = scorecardImage.getSubimage(0, scorecardImage.getHeight()-qrSize, qrSize, qrSize);
    		Result qrResult = getQRCodeResult(qrCodeImage);
            return qrResult.getText();
    	}catch(NotFoundException nfe) {
            try{
            	// rotate image, and find the qr code
            	scorecardImage = ImageService.getInstance().rotateImage180(scorecardImage);
            	BufferedImage qrCodeImage = scorecardImage.getSubimage(0, scorecardImage.getHeight()-qrSize, qrSize, qrSize);
        		Result qrResult = getQRCodeResult(qrCodeImage);
        		// The suffix tells the caller the code was read from the rotated image.
        		return qrResult.getText() + ",rotate";
            }catch(Exception ex) {
            	// can't find qr code
            }
    	}catch(Exception e) { 
    		e.printStackTrace(); 
    	}
        
        return null;
    }
    
    /**
     * Converts the image to luminance, binarizes it with HybridBinarizer, and runs QRCodeReader,
     * which throws NotFoundException when it locates no code.
     */
    public Result getQRCodeResult(BufferedImage qrCodeImg) throws NotFoundException, FormatException, ChecksumException {
		LuminanceSource lSource = new BufferedImageLuminanceSource(qrCodeImg);
        HybridBinarizer hybrid = new HybridBinarizer(lSource);
        BinaryBitmap bb = new BinaryBitmap(hybrid);
        QRCodeReader reader = new QRCodeReader();
        return reader.decode(bb);
    }
    
    public BufferedImage getQRCodeForString(String scorecardId) throws IOException {
        BitMatrix matrix = null;
        int height = 100;
        int width = 100;
        Writer writer = new QRCodeWriter();
        try {
            // A WriterException is only printed, which leaves matrix null, so the method returns
            // null.
            matrix = writer.encode(scorecardId,
              BarcodeFormat.QR_CODE, width, height);
        } catch (WriterException e) {
            System.out.println(e.getMessage());
        }

        if(matrix != null){
            File outFile = File.createTempFile("qrcode", "temp");
            FileOutputStream out = new FileOutputStream(outFile);
            OutputStreamWriter out_writer = new OutputStreamWriter(out);
            // The PNG is written to a temporary file, read back with ImageIO, and the file is then
            // deleted.
            MatrixToImageWriter.writeToStream(matrix, "PNG", out);
            out_writer.flush();
            out_writer.close();
            BufferedImage qrCodeImage = ImageIO.read(outFile);
            outFile.delete();
            return qrCodeImage;
        }
        return null;
    }
    
}
