/*
 * Collects static helpers for the key-mode tests that act the part of the outside world. They
 * deliver SMS built as raw PDUs and broadcast the way the platform does, put files where the app's
 * file provider serves them, and read and write Base64 text files. They also build an
 * access-rights data file byte for byte like the admin side's. receive_sms and import_picked idle
 * the main looper or run a screen, so they need a Robolectric test; mar_request builds message
 * text that receive_sms can then deliver.
 */
package com.zenlelio.app.a1.smartkey;

import static com.zenlelio.app.a1.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.util.Base64;

import com.zenlelio.app.a1.I_Sms;
import com.zenlelio.app.a1.Sms;
import com.zenlelio.app.a1.users.SLFileProvider;
import com.zenlelio.app.a1.utils.ByteUtils;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/** Shared steps of the key-mode tests: SMS, files as other apps hand them, the admin's data file. */
final class SmartkeyTestSupport {
    static final String PASSWORD = "Ab3;cD4efGh5(iJk6Lm7nOp8qRs9tUv0";   // 32 chars, as the admin makes it

    private SmartkeyTestSupport() {}

    /** The admin's access request (command 1). */
    static String mar_request(long mandant_uid, String name, int random_id) throws Exception {
        // Fills an Sms for command "1" with the mandant uid as hex text, the name, PASSWORD and
        // the random id, and returns the text its create method produces.
        I_Sms sms = new Sms();
        sms.setMandant_uid(Long.toHexString(mandant_uid));
        sms.setMandant_name(name);
        sms.setPasswd(PASSWORD);
        sms.set_random_id(random_id);
        return sms.create("1");
    }

    /** Delivers text as an SMS from sender, in UCS-2 parts the receiver joins again. */
    static void receive_sms(String sender, String text) {
        // Splits the text into 60-character parts, rounding up: a 130-character text gives (130 +
        // 59) / 60 = 3 parts of 60, 60 and 10 characters. At two bytes per UCS-2 character a full
        // part is 120 bytes, under the 140-octet SMS user-data limit. An empty text gives no parts
        // at all.
        Object[] pdus = new Object[(text.length() + 59) / 60];
        for (int i = 0; i < pdus.length; i++) {
            pdus[i] = pdu(sender, text.substring(i * 60, Math.min(text.length(), i * 60 + 60)));
        }
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The pdus and format extras are the ones a platform SMS_RECEIVED broadcast carries, so
        // the app's receiver parses them like a real incoming message.
        intent.putExtra("pdus", pdus);
        intent.putExtra("format", "3gpp");
        app().sendBroadcast(intent);
        idle();
    }

    /**
     * Builds a minimal SMS-DELIVER PDU: an empty service-centre field, the first octet, the sender
     * address, the protocol and coding bytes, a fixed time stamp, and then the body's length and
     * bytes.
     */
    private static byte[] pdu(String sender, String body) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0);         // no service centre
        o.write(0x04);      // SMS-DELIVER
        // sender must begin with one character, the plus sign, which is dropped; the length byte
        // counts the digits that remain, not octets.
        String digits = sender.substring(1);
        o.write(digits.length());
        o.write(0x91);      // international number
        // Digits are packed two to a byte with the nibbles swapped, and an odd count is padded
        // with F: "12345" becomes "12345F" and is written as 0x21, 0x43, 0xF5. A non-hex character
        // would make parseInt throw.
        String p = digits.length() % 2 == 1 ? digits + "F" : digits;
        for (int i = 0; i < p.length(); i += 2) o.write(Integer.parseInt("" + p.charAt(i + 1) + p.charAt(i), 16));
        o.write(0);         // protocol
        o.write(0x08);      // UCS-2
        for (int i = 0; i < 7; i++) o.write(0x11);  // time stamp
        // UTF-16BE yields the UCS-2 octets, and the length byte holds the octet count, so a
        // 60-character part writes 120.
        byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
        o.write(ud.length);
        o.write(ud, 0, ud.length);
        return o.toByteArray();
    }

    /** A file as a mail app hands it on: shared through the app's file provider. */
    static Uri shared_file(String name, byte[] content) throws IOException {
        // Writes the content under data_to_send in the files directory, replacing any file of the
        // same name, and returns the content URI that SLFileProvider gives for it.
        File dir = new File(app().getFilesDir(), "data_to_send");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(content);
        }
        return SLFileProvider.getUriForFile(app(), file);
    }

    static byte[] base64(String text) {
        // Encodes the UTF-8 text as Base64 without padding and returns the encoded characters as
        // bytes, the content a Base64 text file holds. NO_WRAP is not set, so the encoder still
        // breaks long output into lines.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING).getBytes(StandardCharsets.UTF_8);
    }

    static String read_base64(Uri uri) throws IOException {
        // The reverse of base64: reads the whole stream, decodes it without padding and returns
        // the UTF-8 text.
        try (InputStream in = app().getContentResolver().openInputStream(uri)) {
            return new String(Base64.decode(new String(in.readAllBytes(), StandardCharsets.UTF_8), Base64.NO_PADDING), StandardCharsets.UTF_8);
        }
    }

    /**
     * The admin side's encrypted access-rights file: SHA-1 of the rest, version 1, mandant uid, salt,
     * IV, then AES-256-CBC (PBKDF2 key) of the zip's SHA-1 and the zip holding the payload.
     */
    static byte[] data_file(String password, long mandant_uid, String payload) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream zo = new ZipOutputStream(zip)) {
            // The payload becomes a zip with a single entry named data.
            zo.putNextEntry(new ZipEntry("data"));
            zo.write(payload.getBytes(StandardCharsets.UTF_8));
            zo.closeEntry();
        }
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // The plain text is the zip's 20-byte SHA-1 followed by the zip itself.
        plain.write(MessageDigest.getInstance("SHA-1").digest(zip.toByteArray()));
        plain.write(zip.toByteArray());

        byte[] salt = new byte[32];
        byte[] iv = new byte[16];
        // Salt and IV are fixed patterns rather than random bytes, so the same inputs always give
        // the same file.
        for (int i = 0; i < 32; i++) salt[i] = (byte) (i * 7);
        for (int i = 0; i < 16; i++) iv[i] = (byte) (i * 13);
        // PBKDF2 with HMAC-SHA1, 9892 iterations and a 256-bit output gives the AES-256 key.
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 9892, 256)).getEncoded();
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Offsets in the result: the 20-byte SHA-1, then the version at 20..23, the uid at 24..31,
        // the salt at 32..63, the IV at 64..79 and the ciphertext from 80 on, padded to a multiple
        // of 16 bytes.
        body.write(ByteUtils.intToBytes(1, new byte[4], 0));
        body.write(ByteUtils.longToBytes(mandant_uid, new byte[8], 0));
        body.write(salt);
        body.write(iv);
        body.write(aes.doFinal(plain.toByteArray()));

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The outer SHA-1 covers everything that follows it, the version included.
        file.write(MessageDigest.getInstance("SHA-1").digest(body.toByteArray()));
        file.write(body.toByteArray());
        return file.toByteArray();
    }

    /** Taps an import button of SmartkeyActionsActivity and picks uri in the document picker. */
    static String import_picked(int button, Uri uri) {
        // Builds the actions screen, clicks the given button and answers its document-picker
        // request with RESULT_OK and uri as data. It returns whatever last_message() reports after
        // the import has run.
        SmartkeyActionsActivity activity = Robolectric.buildActivity(SmartkeyActionsActivity.class).setup().get();
        activity.findViewById(button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return last_message();
    }

}
