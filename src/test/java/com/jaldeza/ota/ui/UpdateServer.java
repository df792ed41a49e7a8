/*
 * Builds a folder that the service reads as its update server: a 100-byte package and an
 * update.properties with the type, describe, file and md5 keys its description read needs. It then
 * points the server setting at that folder.
 */
package com.jaldeza.ota.ui;

import com.jaldeza.ota.OTAService;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/** An update server folder for the stand-in OTA service, which the ota.server setting names. */
final class UpdateServer {
    static final String PACKAGE = "0123456789".repeat(10);

    static File serve(File folder, int type, String md5) throws IOException {
        Files.writeString(new File(folder, "update.pkg").toPath(), PACKAGE);
        Files.writeString(new File(folder, OTAService.DESCRIPTION).toPath(),
                "type=" + type + "\ndescribe=Fix A_Fix B\nfile=update.pkg\nmd5=" + md5 + "\n");
        System.setProperty(OTAService.SERVER, folder.getPath());
        // Returned so that a test can delete the package and make the download fail.
        return new File(folder, "update.pkg");
    }

    static File serve(File folder, int type) throws IOException, NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(PACKAGE.getBytes());
        // %032x keeps leading zero digits, giving the 32 lowercase hex digits that md5Of produces.
        // The package is all ASCII digits, so getBytes gives the same bytes that writeString
        // stored.
        return serve(folder, type, String.format("%032x", new BigInteger(1, digest)));
    }

    /** Records the message IDs that the service sends to the app. */
    static List<Integer> record() {
        final List<Integer> messages = new ArrayList<Integer>();
        new NotifyListener() {
            @Override
            public void notifyMessage(int messageID, int messageType, String command, com.jaldeza.ota.api.LParams lParams) {
                messages.add(messageID);
            }
        };
        return messages;
    }
}
