/*
 * Mutable value object for one phone-book contact, passed to and returned by the AddressBook
 * methods. All nine fields are Strings and stay null when the empty constructor is used. equals
 * and hashCode both cover every field, so two items with the same id but a different phone number
 * are unequal.
 */
package com.talridex.phone;

import com.talridex.util.XfaceUtils;

import java.util.Arrays;

/**
 * 电话本联系人的类
 */
public final class ContactItem{
    private String title;//职位
    private String name;//姓名
    private String company;//公司
    private String email;//电子邮件
    private String address;//地址
    private String homePhone;//固定电话
    private String mobilePhone; // 手机号码
    private String workPhone;//工作电话
    /**
     * The identifier is kept as text. AddressBook uses it to delete a contact and to manage group
     * membership, and it takes part in equals like any other field.
     */
    private String id; // id

    public ContactItem(){
        
    }
    
    /**
     * The parameter order differs from the field order above: title comes after name, and address
     * before company. Since every parameter is a String, a swapped argument still compiles.
     */
    public ContactItem(String id, String name, String title, String address, String company, String email, String homePhone, String mobilePhone,
            String workPhone) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.address = address;
        this.company = company;
        this.email = email;
        this.homePhone = homePhone;
        this.mobilePhone = mobilePhone;
        this.workPhone = workPhone;
    }

    /**
     * 返回对象与obj是否相等的标识
     * 
     * @param obj
     * @return true 相等 false　不相等
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false before the cast.
        if (!(obj instanceof ContactItem))
            return false;
        ContactItem other = (ContactItem)obj;
        // Compares field by field, so a difference in any single field, for example workPhone,
        // makes two items unequal.
        return XfaceUtils.isEqual(other.id, id)
                && XfaceUtils.isEqual(other.name, name)
                && XfaceUtils.isEqual(other.address, address)
                && XfaceUtils.isEqual(other.company, company)
                && XfaceUtils.isEqual(other.email, email)
                && XfaceUtils.isEqual(other.homePhone, homePhone)
                && XfaceUtils.isEqual(other.mobilePhone, mobilePhone)
                && XfaceUtils.isEqual(other.title, title) 
                && XfaceUtils.isEqual(other.workPhone, workPhone)
                ;
    }

    /** Hashes the same nine fields that equals compares, so equal contacts hash alike. */
    @Override
    public int hashCode() {
        // Arrays.hashCode counts null elements as 0. The setters change these fields, so an item's
        // hash changes after mutation; do not alter an item while it is a key in a hash set or
        // map.
        return Arrays.hashCode(new Object[] { id, name, address, company, email, homePhone,
                mobilePhone, title, workPhone });
    }

    public String getAddress() {
        return address;
    }

    public String getCompany() {
        return company;
    }

    public String getEmail() {
        return email;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public String getId() {
        return id;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }
}
