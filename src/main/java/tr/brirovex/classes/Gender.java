// One row of ArkadasBul's gender filter dialog.
package tr.brirovex.classes;

public class Gender {

    private String gender;
    private int icon;
    /**
     * select is the only field with a setter; gender and icon keep their constructor values for
     * the object's lifetime.
     */
    private boolean select;

    public Gender(String gender, int icon, boolean select) {
        this.gender = gender;
        this.icon = icon;
        this.select = select;
    }

    public String getGender() {
        return gender;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
