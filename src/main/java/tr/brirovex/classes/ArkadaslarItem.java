/*
 * Holds one person's record in a friends list: identity, contact details, city, status, image, and
 * several flag-like text values such as follower, chat, badge and the two block values. Every
 * value is a String given to the constructor. Only the block value can be changed later, through
 * its setter.
 */
package tr.brirovex.classes;

public class ArkadaslarItem {
    private String id,name;
    private String image,gender;
    private String email,phone,city,statu,follower,check,chat,profile,badge,block,block_me;

    /**
     * This is the only setter, so block is the only value that can change after construction, for
     * example when a block state is toggled.
     */
    public void setBlock(String block) {
        this.block = block;
    }

    /**
     * The parameters put gender before image, which is the reverse of the field declarations, so
     * callers must pass the arguments in this parameter order or the two values will be swapped.
     */
    public ArkadaslarItem(String id, String name, String gender, String image, String email, String phone, String city, String statu, String follower,
                          String check, String chat, String profile, String badge,String block,String block_me) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.gender = gender;
        this.email = email;
        this.phone = phone;
        this.city = city;
        this.statu = statu;
        this.follower = follower;
        this.check = check;
        this.chat = chat;
        this.profile = profile;
        this.badge = badge;
        this.block = block;
        this.block_me = block_me;
    }



    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getGender() {
        return gender;
    }

    public String getImage() {
        return image;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getCity() {
        return city;
    }

    public String getStatu() {
        return statu;
    }

    public String getFollower() {
        return follower;
    }

    public String getCheck() {
        return check;
    }

    public String getChat() {
        return chat;
    }

    public String getProfile() {
        return profile;
    }

    public String getBadge() {
        return badge;
    }

    public String getBlock() {
        return block;
    }

    /**
     * This block value is separate from block, and unlike block it has no setter, so it keeps the
     * value it was given at construction.
     */
    public String getBlock_me() {
        return block_me;
    }
}
