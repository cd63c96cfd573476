// Stand-in for the Umeng social (share) SDK: a media item (image etc.) attached to a share.
package com.umeng.socialize.media;

public interface UMediaObject {
}
