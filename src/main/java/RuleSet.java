/**
 * Checks the current stage's rows of Layout.rules against GameState.current: column 0 is an id,
 * with -1 marking a gate that stops the scan unless the entry before it is satisfied, and column 1
 * picks a check. applyRules tries each unsatisfied entry from index 1: check 0 deducts its
 * (amount, resource index) pairs only when all are affordable, check 1 needs buildingLevels at
 * column 2 minus one to differ from -1, and check 2 needs a non-zero resource. It reports whether
 * any entry became satisfied, or false once finished. The other methods read the same rows for
 * pending ids, cost or cell lists, and completion.
 */
public class RuleSet {
   public String name = null;

   public RuleSet(String name) {
      this.name = name;
   }

   public RuleSet() {
   }

   public static boolean applyRules() {
      boolean changed = false;

      for(int i = 1; i < GameState.current.satisfied.length; ++i) {
         if (!GameState.current.satisfied[i]) {
            if (Layout.rules[GameState.current.stageIndex][i][0] == -1) {
               if (GameState.current.satisfied[i - 1]) {
                  continue;
               }
               return changed;
            }

            GameState.current.satisfied[i] = false;
            int[] rule;
            switch((rule = Layout.rules[GameState.current.stageIndex][i])[1]) {
               case 0:
                  boolean affordable = true;

                  int j;
                  for(j = 2; j < rule.length; j += 2) {
                     if (GameState.current.resources[rule[j + 1]] < rule[j]) {
                        affordable = false;
                        break;
                     }
                  }

                  if (affordable) {
                     for(j = 2; j < rule.length; j += 2) {
                        int counterIndex = rule[j + 1];
                        GameState.current.resources[counterIndex] -= rule[j];
                     }

                     GameState.current.satisfied[i] = true;
                  }
                  break;
               case 1:
                  int linkIndex = rule[2] - 1;
                  GameState.current.satisfied[i] = GameState.current.buildingLevels[linkIndex] != -1;
                  break;
               case 2:
                  GameState.current.satisfied[i] = GameState.current.resources[rule[2]] != 0;
            }

            if (GameState.current.satisfied[i]) {
               changed = true;
            }
         }
      }

      if (GameState.current.finished) {
         changed = false;
      }

      return changed;
   }

   public static int[] collectPending() {
      int pending = 0;

      for(int i = 0; i < GameState.current.satisfied.length; ++i) {
         if (Layout.rules[GameState.current.stageIndex][i][0] == -1) {
            if (GameState.current.satisfied[i - 1]) {
               continue;
            }
            break;
         }

         if (!GameState.current.satisfied[i]) {
            ++pending;
         }
      }

      int[] result = new int[pending << 1];
      int count = 0;

      for(int i = 0; i < GameState.current.satisfied.length; ++i) {
         if (Layout.rules[GameState.current.stageIndex][i][0] != -1 && !GameState.current.satisfied[i]) {
            result[count << 1] = Layout.rules[GameState.current.stageIndex][i][0];
            result[(count << 1) + 1] = GameState.current.satisfied[i] ? 1 : 0;
            ++count;
         }

         if (count == result.length / 2) {
            break;
         }
      }

      return result;
   }

   public static int[] getRuleCells(int id) {
      boolean found = false;

      int i;
      for(i = 0; i < Layout.rules[GameState.current.stageIndex].length; ++i) {
         if (Layout.rules[GameState.current.stageIndex][i][0] == id) {
            found = true;
            break;
         }
      }

      if (!found) {
         return null;
      } else {
         int[] rule;
         switch((rule = Layout.rules[GameState.current.stageIndex][i])[1]) {
            case 0:
               int[] costs = new int[rule.length - 2];

               for(i = 2; i < rule.length; ++i) {
                  costs[i - 2] = rule[i];
               }

               return costs;
            case 1:
               int[] cells = new int[Layout.ruleData[rule[2] - 1][0].length];

               for(i = 0; i < cells.length; i += 2) {
                  cells[i] = Layout.ruleData[rule[2] - 1][0][i + 1];
                  cells[i + 1] = Layout.ruleData[rule[2] - 1][0][i];
               }

               return cells;
            default:
               return null;
         }
      }
   }

   public static boolean allSatisfied() {
      for(int i = 1; i < Layout.rules[GameState.current.stageIndex].length; ++i) {
         if (Layout.rules[GameState.current.stageIndex][i][0] != -1 && !GameState.current.satisfied[i]) {
            return false;
         }
      }

      return true;
   }
}
