/*
 * Pairs a FavoriteVisitorId with a Photo string. It is Serializable, is built only through its
 * two-argument constructor, and has setters to change either value later.
 */
package info.renmeren.bdbmember.model;

import java.io.Serializable;

public class FavVisitorPhoto implements Serializable {
    private  int FavoriteVisitorId  ;
    private String Photo;

    public int getFavoriteVisitorId() {
        return FavoriteVisitorId;
    }

    public void setFavoriteVisitorId(int favoriteVisitorId) {
        FavoriteVisitorId = favoriteVisitorId;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    /**
     * Includes the Photo string in full, so a long Photo value gives an equally long result.
     */
    @Override
    public String toString() {
        return "FavVisitorPhoto{" +
                "FavoriteVisitorId=" + FavoriteVisitorId +
                ", Photo='" + Photo + '\'' +
                '}';
    }

    public FavVisitorPhoto(int favoriteVisitorId, String photo) {
        this.FavoriteVisitorId = favoriteVisitorId;
        this.Photo = photo;
    }
}
