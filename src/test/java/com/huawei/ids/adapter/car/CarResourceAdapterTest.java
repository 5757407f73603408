package com.huawei.ids.adapter.car;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * copyRes as the car adapter's binder hands it on: a resource file that user 0's file provider
 * shares is copied into this user's files and offered through the car file provider.
 */
@RunWith(RobolectricTestRunner.class)
public class CarResourceAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** User 0's file provider, sharing one file of that user. */
    private static final class UserZeroFileProvider extends ContentProvider {
        /**
         * The one file every uri of this provider resolves to.
         */
        private final File file;

        UserZeroFileProvider(File file) {
            this.file = file;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Whatever path the uri names, the same file opens read-only; copyRes reads the source
            // through this.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            // Apart from openFile, every method gives null or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The copy, after checking that the car file provider offers it under the granted uri. */
    private String readCopy() throws Exception {
        // The copy lands under the files dir at the path part of the source uri,
        // respackage/path2/model.bin.
        File copy = new File(app.getFilesDir(), "respackage/path2/model.bin");
        // The car provider's uri keeps that relative path below its own authority, so this throws
        // if the copy lies outside what that provider shares.
        assertEquals("content://com.huawei.hiai.idsCarFileprovider/respackage/path2/model.bin",
            FileProvider.getUriForFile(app, "com.huawei.hiai.idsCarFileprovider", copy).toString());
        // Reads the whole copy as UTF-8 so its content can be compared with what was written.
        return new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void copyResReplacesTheCopyAndTheCarProviderServesIt() throws Exception {
        File userZeroFile = new File(app.getCacheDir(), "user0/model.bin");
        // The parent directory has to exist before Files.write creates the file.
        userZeroFile.getParentFile().mkdirs();
        Files.write(userZeroFile.toPath(), "v1".getBytes(StandardCharsets.UTF_8));
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.huawei.hiai.idsFileprovider";
        UserZeroFileProvider userZeroProvider = new UserZeroFileProvider(userZeroFile);
        // attachInfo hands the provider its context and authority without any manifest entry.
        userZeroProvider.attachInfo(app, info);
        // Registering under the 0@ authority makes the resolver route the user-prefixed source uri
        // below to this provider.
        ShadowContentResolver.registerProviderInternal("0@com.huawei.hiai.idsFileprovider", userZeroProvider);
        String uri = "content://0@com.huawei.hiai.idsFileprovider/respackage/path2/model.bin";

        // initCopyRes has to run before copyRes.
        CarResourceAdapter.initCopyRes(app);
        // The first argument is a package name; readCopy shows that it plays no part in the copy's
        // path.
        CarResourceAdapter.copyRes("com.example.car", uri);
        assertEquals("v1", readCopy());
        // The next copy replaces the old one.
        Files.write(userZeroFile.toPath(), "v2".getBytes(StandardCharsets.UTF_8));
        CarResourceAdapter.copyRes("com.example.car", uri);
        // Reading v2 shows the second copy replaced the file rather than being skipped or
        // appended.
        assertEquals("v2", readCopy());
    }
}
