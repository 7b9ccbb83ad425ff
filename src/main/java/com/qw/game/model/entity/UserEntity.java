/*
 * Serves both as the parsed user profile and as a greenDAO row. Field order and types must
 * therefore match UserEntityDao's column list. The full constructor and the setters are what the
 * DAO uses to build rows from cursor columns and to write the row id back after an insert.
 */
package com.qw.game.model.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * @用途: 用户实体类，既是user/get_user_info的data，也是数据库表USER_ENTITY
 * greenDAO-generated form (entity with the constructors the generator adds; no generator runs).
 * token and datetime are local columns filled by DBManager.insertUser.
 */
@Entity
public class UserEntity {
    /**
     * A boxed Long, so null means the row is not stored yet. SQLite then assigns the id, and
     * UserEntityDao.updateKeyAfterInsert writes it back here.
     */
    @Id
    private Long id;
    private String username;
    private String nickname;
    /**
     * "1" male, "0" female.
     */
    private String gender;
    private String portrait;
    private String idCard;
    private String realName;
    private String mobile;
    /**
     * yyyy-MM-dd
     */
    private String birthday;
    private String token;
    /**
     * Primitive long, matching the NOT NULL column; a value never set is stored and read as 0.
     */
    private long datetime;

    /**
     * Argument order follows cursor columns 0 to 10 as UserEntityDao.readEntity passes them;
     * adding a field means changing both places and the table SQL.
     */
    public UserEntity(Long id, String username, String nickname, String gender, String portrait,
                      String idCard, String realName, String mobile, String birthday, String token,
                      long datetime) {
        this.id = id;
        this.username = username;
        this.nickname = nickname;
        this.gender = gender;
        this.portrait = portrait;
        this.idCard = idCard;
        this.realName = realName;
        this.mobile = mobile;
        this.birthday = birthday;
        this.token = token;
        this.datetime = datetime;
    }

    /**
     * Lets Gson create an instance before filling fields by name; the row-only fields id, token
     * and datetime then keep their defaults.
     */
    public UserEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }
}
