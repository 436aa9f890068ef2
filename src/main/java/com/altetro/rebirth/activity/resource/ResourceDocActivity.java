package com.altetro.rebirth.activity.resource;

/**
 * 文档资源 (fileFlag 1, 2): the resource detail screen of ResourceOtherActivity, which shows
 * any file type from the extras fileFlag, fileId and previewUrl.
 */
public class ResourceDocActivity extends ResourceOtherActivity {
}
