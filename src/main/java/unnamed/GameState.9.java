package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas that also holds the saved game state. saveGame and loadGame turn it into one record
 * per save slot.
 */
public class GameState extends FullCanvas implements Runnable {
    public static ChapterData[] chapters;
    public boolean initialized = false;
    int scrollOffset = 0;
    static Vector activeTasks = new Vector();
    static Vector taskProgress = new Vector();
    static int cameraX2 = 0;
    static int cameraY2 = 0;
    static byte currentTab = 0;
    Enemy player;
    GameRecord[] heroes;
    static Vector partyMembers = new Vector();
    static Inventory inventory;
    Enemy activeHero;
    static String recordName;
    static String lastRecordName;
    int counter = 0;
    int category;
    boolean isLoaded;
    int bonusCounter;
    int bonusLimit;
    int bonusTotal;
    int bonusCount;
    byte heroDir;
    static Vector scriptLines = new Vector();
    static int[] flags;
    public static String[] emptyRecordLabels = {"没有存档",
            "没有存档", "没有存档"};

    /**
     * Writes every field in a fixed order with no version marker. Each write here must match a
     * read at the same position in loadGame, so add or move fields in both methods together. The
     * slot also indexes emptyRecordLabels, which has three entries, so slot is 0 to 2.
     */
    void saveGame(int slot) {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);
            out.writeUTF(lastRecordName);
            out.writeUTF(recordName);
            out.writeByte(currentTab);
            out.writeInt(cameraX2);
            out.writeInt(cameraY2);
            out.writeInt(player.posX);
            out.writeInt(player.posY);
            out.writeByte(player.direction);
            // Flags carry a length prefix, but loadGame fills the existing flags array in place.
            // That array must be at least as long as the saved count.
            int len = flags.length;
            out.writeInt(len);
            for (int i = 0; i < len; i++) {
                out.writeInt(flags[i]);
            }
            // Only each party member's itemId is stored, and members are rebuilt with just that
            // id.
            len = partyMembers.size();
            out.writeInt(len);
            for (int i = 0; i < len; i++) {
                out.writeInt(((IdCount) partyMembers.elementAt(i)).itemId);
            }
            // Heroes have no count prefix, and neither do history or stats. Loading works only
            // while the heroes array and each hero's history and stats lengths match those at save
            // time.
            for (int i = 0; i < heroes.length; i++) {
                out.writeInt(heroes[i].experience);
                out.writeInt(heroes[i].speed);
                out.writeInt(heroes[i].attack);
                out.writeInt(heroes[i].defense);
                out.writeInt(heroes[i].hitPoints);
                out.writeInt(heroes[i].maxHitPoints);
                out.writeInt(heroes[i].cost);
                out.writeInt(heroes[i].range);
                out.writeInt(heroes[i].cooldown);
                out.writeInt(heroes[i].hitPoints);
                out.writeInt(heroes[i].slot);
                out.writeInt(heroes[i].rank);
                out.writeInt(heroes[i].height);
                out.writeInt(heroes[i].width);
                out.writeInt(heroes[i].historyCount);
                for (int ii = 0; ii < heroes[i].history.length; ii++) {
                    out.writeInt(heroes[i].history[ii]);
                }
                for (int ii = 0; ii < heroes[i].stats.length; ii++) {
                    out.writeInt(heroes[i].stats[ii]);
                }
            }
            len = activeTasks.size();
            out.writeInt(len);
            for (int i = 0; i < len; i++) {
                out.writeInt(((IdCount) activeTasks.elementAt(i)).itemId);
                out.writeInt(((IdCount) activeTasks.elementAt(i)).count);
            }
            out.writeInt(inventory.selectedIndex);
            len = inventory.items.size();
            out.writeInt(len);
            for (int i = 0; i < len; i++) {
                out.writeInt(((IdCount) inventory.items.elementAt(i)).itemId);
                out.writeInt(((IdCount) inventory.items.elementAt(i)).count);
            }
            len = inventory.bagItems.size();
            out.writeInt(len);
            for (int i = 0; i < len; i++) {
                out.writeInt(((IdCount) inventory.bagItems.elementAt(i)).itemId);
                out.writeInt(((IdCount) inventory.bagItems.elementAt(i)).count);
            }
            len = inventory.storeItems.size();
            out.writeInt(len);
            for (int i = 0; i < len; i++) {
                out.writeInt(((IdCount) inventory.storeItems.elementAt(i)).itemId);
                out.writeInt(((IdCount) inventory.storeItems.elementAt(i)).count);
            }
            // Each progress entry is stored as its id, then its slot count, then that many slot
            // values.
            out.writeInt(taskProgress.size());
            for (int i = 0; i < taskProgress.size(); i++) {
                out.writeInt(((IdCount) taskProgress.elementAt(i)).itemId);
                out.writeInt(((IdCount) taskProgress.elementAt(i)).slots.length);
                for (int ii = 0; ii < ((IdCount) taskProgress.elementAt(i)).slots.length; ii++) {
                    out.writeInt(((IdCount) taskProgress.elementAt(i)).slots[ii]);
                }
            }
            // Each slot uses its own record store: the base name with the slot number appended, so
            // slot 2 ends in "…12". Passing true creates the store on first save.
            RecordStore rs = RecordStore.openRecordStore("RPGYououMHQY1" + slot, true);
            byte[] temp = byteOut.toByteArray();
            // The store only ever holds one record. The first addRecord in a new store gets id 1,
            // and later saves overwrite it in place.
            if (rs.getNumRecords() > 0) {
                // 改存档数据
                rs.setRecord(1, temp, 0, temp.length);
            } else {
                // 直接存存档数据
                rs.addRecord(temp, 0, temp.length);
            }
            rs.closeRecordStore();
            byteOut.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The slot's menu label becomes the save's name.
        emptyRecordLabels[slot] = recordName;
    }

    /**
     * Reads back the layout written by saveGame, in the same order. isLoaded is set before
     * anything is read, so it is true even when the slot is empty or reading fails. Exceptions are
     * swallowed without output.
     */
    void loadGame(int slot) {
        isLoaded = true;
        try {
            // Opening with create set to true means an unused slot yields an empty store instead
            // of an exception.
            RecordStore rs = RecordStore.openRecordStore("RPGYououMHQY1" + slot, true);
            // 如果存档内容不为空
            if (rs.getNumRecords() > 0) {
                scriptLines.removeAllElements();
                GfxUtil.printMemory();
                byte[] temp = rs.getRecord(1);
                ByteArrayInputStream byteIn = new ByteArrayInputStream(temp);
                DataInputStream in = new DataInputStream(byteIn);
                lastRecordName = in.readUTF();
                recordName = in.readUTF();
                currentTab = in.readByte();
                // currentTab must be read before the player is built, because it picks the
                // chapter.
                player = new Enemy(chapters[currentTab]);
                player.spriteKind = 0;
                activeHero = player;
                cameraX2 = in.readInt();
                cameraY2 = in.readInt();
                player.posX = in.readInt();
                player.posY = in.readInt();
                player.direction = in.readByte();
                // The restored camera and player position are also copied into these fields.
                bonusCounter = cameraX2;
                bonusLimit = cameraY2;
                bonusTotal = player.posX;
                bonusCount = player.posY;
                heroDir = player.direction;
                // This loop trusts the saved length. A longer saved list than flags holds throws,
                // and the load stops here.
                int len = in.readInt();
                for (int i = 0; i < len; i++) {
                    flags[i] = in.readInt();
                }
                len = in.readInt();
                partyMembers.removeAllElements();
                for (int i = 0; i < len; i++) {
                    IdCount info = new IdCount();
                    info.itemId = in.readInt();
                    partyMembers.addElement(info);
                }
                for (int i = 0; i < heroes.length; i++) {
                    heroes[i].experience = in.readInt();
                    heroes[i].speed = in.readInt();
                    heroes[i].attack = in.readInt();
                    heroes[i].defense = in.readInt();
                    heroes[i].hitPoints = in.readInt();
                    heroes[i].maxHitPoints = in.readInt();
                    heroes[i].cost = in.readInt();
                    heroes[i].range = in.readInt();
                    heroes[i].cooldown = in.readInt();
                    heroes[i].hitPoints = in.readInt();
                    heroes[i].slot = in.readInt();
                    heroes[i].rank = in.readInt();
                    heroes[i].height = in.readInt();
                    heroes[i].width = in.readInt();
                    heroes[i].historyCount = in.readInt();
                    for (int ii = 0; ii < heroes[i].history.length; ii++) {
                        heroes[i].history[ii] = in.readInt();
                    }
                    for (int ii = 0; ii < heroes[i].stats.length; ii++) {
                        heroes[i].stats[ii] = in.readInt();
                    }
                }
                len = in.readInt();
                activeTasks.removeAllElements();
                for (int i = 0; i < len; i++) {
                    IdCount info = new IdCount();
                    info.itemId = in.readInt();
                    info.count = in.readInt();
                    activeTasks.addElement(info);
                }
                inventory.selectedIndex = in.readInt();
                len = in.readInt();
                inventory.items.removeAllElements();
                for (int i = 0; i < len; i++) {
                    IdCount info = new IdCount();
                    info.itemId = in.readInt();
                    info.count = in.readInt();
                    inventory.items.addElement(info);
                }
                len = in.readInt();
                inventory.bagItems.removeAllElements();
                for (int i = 0; i < len; i++) {
                    IdCount info = new IdCount();
                    info.itemId = in.readInt();
                    info.count = in.readInt();
                    inventory.bagItems.addElement(info);
                }
                len = in.readInt();
                inventory.storeItems.removeAllElements();
                for (int i = 0; i < len; i++) {
                    IdCount info = new IdCount();
                    info.itemId = in.readInt();
                    info.count = in.readInt();
                    inventory.storeItems.addElement(info);
                }
                len = in.readInt();
                for (int i = 0; i < len; i++) {
                    IdCount info = new IdCount();
                    info.itemId = in.readInt();
                    int slen = in.readInt();
                    info.slots = new int[slen];
                    for (int ii = 0; ii < info.slots.length; ii++) {
                        info.slots[ii] = in.readInt();
                    }
                    taskProgress.addElement(info);
                }
                // The script is reloaded from the restored name only after every field is read.
                // scriptLines was cleared at the start of this branch.
                loadScript(lastRecordName);
                in.close();
                in = null;
                byteIn = null;
                rs.closeRecordStore();
                rs = null;
                GfxUtil.printMemory();
            } else {
                System.out.println("没有进度可以读取!!");
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }

}
