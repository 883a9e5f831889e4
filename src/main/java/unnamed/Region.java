/*
 * Plain Selectable holding a region id, name and pinyin; toString prints all three, e.g.
 * Region{id=5, name='a', pinyin='b'}.
 */
package unnamed;

public class Region implements Selectable {
    public long regionId;
    public String name;
    public String pinyin;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    @Override
    public String toString() {
        return "Region{" +
                "id=" + regionId +
                ", name='" + name + '\'' +
                ", pinyin='" + pinyin + '\'' +
                '}';
    }

}
