/*
 * Describes an uploaded image and turns it into a Photo model.
 */
package com.privavo.doctor.protocol;

import com.privavo.doctor.ui.models.Photo;

public class UploadImageResponse {

    private long image_id;
    private String url;
    private String thumb_url;
    private long add_time;

    /**
     * Returns a new Photo on every call, with image_id as its id and both URLs and the add time
     * copied across.
     */
    public Photo getPhoto() {
        Photo photo = new Photo();
        photo.setAdd_time(add_time);
        photo.setId(image_id);
        photo.setThumb_url(thumb_url);
        photo.setUrl(url);
        return photo;
    }
}
