package com.talridex.phone;

import android.content.Context;
import android.os.Build;

import com.talridex.device.DeviceInfo;
import com.talridex.util.EngineFeature;

/**
 * 提供电话本相关功能的类
 */

public final class AddressBook implements EngineFeature{
    
    /**
     * 获取电话本中所有group的名称
     * @param context
     *          该应用的Context
     * @return group的名称
     */
    public static String[] getAvailableGroupNames(Context context) {
        // Every method in this class chooses its back end with the same test: API level 4 or lower
        // goes to ContactManager, and anything newer goes to ContactsManager. Keep the threshold
        // the same in all methods. Otherwise one device could mix both back ends, and an index
        // counted by getPhoneBookCount might not be valid for getItemFromIndex.
        return DeviceInfo.getApiLevel() <= Build.VERSION_CODES.DONUT ? ContactManager.getGroupNames(context) : ContactsManager.getGroupNames(context);
    }
    
    
    /** 获取联系人信息
     * @param context
     *          该应用的Context
     * @param findIndex
     *          记录的索引
     * @return ContactItem　联系人的信息
     */
    public static ContactItem getItemFromIndex(Context context, int findIndex){
        // The index is a position in the selected back end's listing. It only matches counts and
        // ranges that came from the same back end on the same device.
        return DeviceInfo.getApiLevel() <= Build.VERSION_CODES.DONUT ? ContactManager.getContactAt(context, findIndex) : ContactsManager.getContactByIndex(context, findIndex);
    }
    
    /**
     * 获取指定电话号码的联系人信息
     * @param context
     *          该应用的Context
     * @param findNumber
     *          要查找联系人的电话号码
     * @return ContactItem     联系人的信息
     */
    public static ContactItem findItemFromNumber(Context context, String findNumber){
        // The lookup is by phone number. Matching and normalisation of the number are left to the
        // back end.
        return DeviceInfo.getApiLevel() <= Build.VERSION_CODES.DONUT ? ContactManager.getContactByPhone(context, findNumber) : ContactsManager.findContactByPhone(context, findNumber);
    }

    /**
     * 获取从开始索引到结束索引的连续的联系人信息
     * 
     * @param context
     *          该应用的Context
     * @param start 
     *          联系人开始的索引号
     * @param end
     *          联系人结束的索引号
     *   @return 指定范围的联系人列表, 元素顺序不一定按照索引号排列
     */
    public static ContactItem[] readBetween(Context context, int start, 
            int end){
        // Results may come back out of index order. Callers that need order must sort the array
        // themselves.
        return DeviceInfo.getApiLevel() <= Build.VERSION_CODES.DONUT ? ContactManager.getContacts(context, start, end) : ContactsManager.getContactRange(context, start, end);
    }

    /**
     * 对联系人的信息进行修改
     * @param context
     *          该应用的Context
     * @param upItem    新的联系人信息
     * @return int  操作是否成功，如果该应用成功返回0，失败返回-1
     */
    public static int updateItem(Context context, ContactItem upItem){
        // The back end's result is passed through unchanged: 0 on success, -1 on failure.
        return DeviceInfo.getApiLevel() <= Build.VERSION_CODES.DONUT ? ContactManager.updateContact(context, upItem) : ContactsManager.updateContact(context, upItem);
    }
    
    /**
     * 创建新的联系人信息
     * @param context
     *          该应用的Context
     * @param newItem    新的联系人信息
     * @return 增加联系人后返回的id
     */
    public static String appendItem(Context context, ContactItem newItem){
        // The returned string is the new contact's id. It is the value deleteItem, addItemToGroup
        // and removeItemFromGroup expect as their id argument.
        return DeviceInfo.getApiLevel() <= Build.VERSION_CODES.DONUT ? ContactManager.addContact(context, newItem) : ContactsManager.insertContact(context, newItem);
    }
    /**
     * 删除联系人信息
     * @param context
     *          该应用的Context
     * @param findId    要删除联系人的id
     * @return int  操作是否成功，如果该应用成功返回0，失败返回-1
     */
    public static int deleteItem(Context context, String findId){
        return DeviceInfo.getApiLevel() <= Build.VERSION_CODES.DONUT ? ContactManager.deleteContact(context, findId) :ContactsManager.deleteContact(context, findId);
    }

    /**
     * 获取电话本联系人的记录数
     * @param context
     *          该应用的Context
     * @return int  获取电话本的记录数
     */
    public static int getPhoneBookCount(Context context){
        return DeviceInfo.getApiLevel() <= Build.VERSION_CODES.DONUT ? ContactManager.getContactCount(context) : ContactsManager.getContactCount(context);
    }
    
    /**
     * 创建新的group
     * @param context
     *          该应用的Context
     * @param groupName
     *          创建的group的名称
     * @return int  操作是否成功，如果该应用成功返回0，失败返回-1
     */
    public static int createGroup(Context context, String groupName){
        return DeviceInfo.getApiLevel() <= Build.VERSION_CODES.DONUT ? ContactManager.createGroup(context, groupName) : ContactsManager.createGroup(context, groupName);
    }
    

    /** 获取联系人所在的group名称
     *  @param context
     *          该应用的Context
     *  @param contactId
     *          该联系人的标识
     *   @return String[]     联系人所在group的名称
     */
    public static String[] getGroupNamesOfItem(Context context, String contactId){
        return DeviceInfo.getApiLevel() <= Build.VERSION_CODES.DONUT ? ContactManager.getGroupMemberNames(context, contactId) : ContactsManager.getContactGroups(context, contactId);
    }
    
    /**
     * 向指定名为groupName的组中添加一个联系人
     * @param context
     *          该应用的Context
     * @param contactId
     *          联系人的id
     * @param groupName
     *          群组的名称
     *   @return int    如果该联系人在组中返回0，否则返回-1
     */
    public static int addItemToGroup(Context context, String contactId,
            String groupName){
        // Returns 0 when the contact ends up in the group, otherwise -1.
        return DeviceInfo.getApiLevel() <= Build.VERSION_CODES.DONUT ? ContactManager.addContactToGroup(context, contactId, groupName) : ContactsManager.addContactToGroup(context, contactId, groupName);
    }
    
    /**
     * 从指定名为groupName的组中删除一个联系人
     * @param context
     *          该应用的Context
     * @param contactId
     *          联系人的id
     * @param groupName
     *          群组的名称
     * @return int  如果该联系人在组中返回0，否则返回-1
     */
    public static int removeItemFromGroup(Context context, String contactId,
            String groupName){
        return DeviceInfo.getApiLevel() <= Build.VERSION_CODES.DONUT ? ContactManager.removeContactFromGroup(context, contactId, groupName) : ContactsManager.removeContactFromGroup(context, contactId, groupName);
    }
    
    /**
     * 删除一个名为groupName的群组
     * @param context
     *          该应用的Context
     * @param groupName
     *          群组的名称
     * @return int 如果该删除成功返回0，否则返回-1
     */
    public static int deleteGroup(Context context, String groupName){
        return DeviceInfo.getApiLevel() <= Build.VERSION_CODES.DONUT ? ContactManager.deleteGroup(context, groupName) : ContactsManager.deleteGroup(context, groupName);
    }
    
    /**
     * 获取指定群组中的联系人
     * @param context
     *          该应用的Context
     * @param groupName
     *          查找的组的名称
     * @return   ContactItem[] 联系人集合的信息
     */
    public static ContactItem[] getGroupMembers(Context context, String groupName){
        // The group is identified by name only, as with createGroup and deleteGroup.
        return DeviceInfo.getApiLevel() <= Build.VERSION_CODES.DONUT ? ContactManager.getGroupMembers(context, groupName) : ContactsManager.getContactsInGroup(context, groupName);
    }


}
