package unnamed;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import java.lang.Class;
import java.lang.SuppressWarnings;
import java.util.Collections;
import java.util.List;

/**
 * UploadTaskDao over the UploadTask table of AppDatabase.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UploadTaskDaoImpl implements UploadTaskDao {
  private final RoomDatabase __db;

  public UploadTaskDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
