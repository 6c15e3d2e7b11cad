/*
 * Drives the avatar flow of GameHelper.takePhoto and pickPicture through a storage permission
 * check, a camera (801) or gallery (802) screen and a crop screen (803). It ends with the cropped
 * file's URI on the Lua callback, or with a toast when no file was saved. Each screen's result is
 * fed back with TestApp.answer, and each answer must be given in the order the screens open.
 * Before every test a media provider is registered so that calls to MediaStore's authority
 * resolve.
 */
package com.alvabex.clashofrome;

import static com.alvabex.clashofrome.TestApp.answer;
import static com.alvabex.clashofrome.TestApp.lua;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** The avatar photo, from the camera or the gallery, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
	/** The device's media provider, which Android asks to scan the camera's output file. */
	@Before
	public void mediaProvider() {
		// Every method answers empty: call returns an empty Bundle, query, getType and insert
		// return null, and delete and update report no rows, so nothing is stored.
		ContentProvider media = new ContentProvider() {
			public Bundle call(String method, String arg, Bundle extras) {
				return new Bundle();
			}

			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
				return null;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] selectionArgs) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
				return 0;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// attachInfo gives the provider its context and authority before it is registered under
		// that authority.
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	@Test
	public void photoAfterTheStoragePermissionIsCroppedAndUploaded() throws Exception {
		MainActivity a = TestApp.start();
		// Denied once before: the notice is shown and the storage permission asked for again.
		shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		// The permission is not granted and the rationale flag is set, so takePhoto must request
		// WRITE_EXTERNAL_STORAGE and, once the looper runs, show the notice toast.
		GameHelper.takePhoto(25);
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, asked.requestedPermissions);
		TestApp.idle();
		assertEquals("Allows applications to write SDCard.", ShadowToast.getTextOfLatestToast());
		// The grant is delivered by calling the activity directly with the request's own code and
		// permissions; only then does the camera screen (801) open.
		a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		// The camera answer has no data, so the crop screen must take the photo from the tmp.jpg
		// file and ask for an output 160 pixels wide.
		assertEquals(801, answer(Activity.RESULT_OK, null).requestCode);
		ShadowActivity.IntentForResult crop = shadowOf(a).peekNextStartedActivityForResult();
		assertTrue(crop.intent.getData().getPath().endsWith("/tmp.jpg"));
		assertEquals(160, crop.intent.getIntExtra("outputX", 0));
		Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the crop output file itself, so the upload after request 803 finds a
		// file there.
		Files.write(new File(cropped.getPath()).toPath(), new byte[] { 1, 2, 3 });
		assertEquals(803, answer(Activity.RESULT_OK, null).requestCode);
		// (?s) lets .* cross lines; the callback line must hold a file: URI with no spaces that
		// ends in OUTPUT_NAME.
		assertTrue(lua().matches("(?s).*call 25 file:\\S+" + GameHelper.OUTPUT_NAME + "\n.*"));
	}

	@Test
	public void pickedPictureIsCroppedAndAFailedUploadShowsAToast() {
		MainActivity a = TestApp.start();
		// With the permission already granted, takePhoto opens the camera screen at once, and the
		// next line takes it off the queue without answering it.
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GameHelper.takePhoto(26);
		assertEquals(801, shadowOf(a).getNextStartedActivityForResult().requestCode);
		GameHelper.pickPicture(27);
		Uri picked = Uri.parse("content://media/external/images/media/1");
		assertEquals(802, answer(Activity.RESULT_OK, new Intent().setData(picked)).requestCode);
		// peek leaves the crop screen on the queue, so the next answer is sent to it.
		assertEquals(picked, shadowOf(a).peekNextStartedActivityForResult().intent.getData());
		// The crop screen saved nothing: the upload fails.
		answer(Activity.RESULT_OK, null);
		assertEquals("Image uploaded failed", ShadowToast.getTextOfLatestToast());
		assertFalse(lua().contains("call 27"));
	}
}
