package com.altetro.rebirth.activity.resource;

/**
 * 视频资源 (fileFlag 0): the resource detail screen of ResourceOtherActivity, which shows
 * any file type from the extras fileFlag, fileId and previewUrl.
 */
public class ResourceVideoActivity extends ResourceOtherActivity {
}
