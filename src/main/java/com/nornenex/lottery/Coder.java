/*
 * Scores lottery tickets against draw results and generates random tickets for several lottery
 * types. calcRewardStatus picks a per-lottery ICodesGen by id and passes both lists to its
 * checkCodes, which returns a prize level where 0 means no prize. Each generator also builds a
 * random ticket with genCodes and returns a payout list from getRet whose index is that prize
 * level. calcExp sums the products of a probability list and such a payout list, and Progress is a
 * counter that prints a marker about once per hundredth of its total.
 */
package com.nornenex.lottery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class Coder {
    /**
     * Counts inc calls toward total and prints ">" whenever more than del steps have passed since
     * the last mark; with total 1000, del is 10, so marks print at pro 11, 22 and so on.
     */
    class Progress{
        long total;
        private long del;
        long pro;
        private long lp;

        public Progress(long total){
            this.total=total;
            // Integer division makes del 0 when total is under 100, so every inc then prints a
            // mark.
            del=total/100;
        }

        public boolean isfinished(){return pro>=total;}
        public void inc(){
            pro++;
            if (pro-lp>del) {
                lp=pro;
                System.out.print(">");
            }
        }
    }

    /**
     * Returns the sum of ret[i]*prob[i], or 0 when the list sizes differ; for example prob [0.9,
     * 0.1] with ret [0, 490] gives 49.
     */
    private static double calcExp(List<Double> prob, List<Double> ret) {
        if(prob.size()!=ret.size()) return 0;
        double ex=0;
        for(int i=0,n=ret.size();i<n;i++){
            ex+=ret.get(i)*prob.get(i);
        }

        return ex;
    }

    // Returns the prize level of the codes against the result for the given lottery id, 0 for none
    static public int calcRewardStatus(int lotid, List<Byte> codes, List<Byte> result){
        // FC3D and PL3 share the same checker; any other unlisted id leaves this null and scores 0.
        ICodesGen code_gen = null;
        switch (lotid) {
            case LotteryParams.LOTID_SSQ:
            code_gen = new SsqGen();
            break;
            case LotteryParams.LOTID_DLT:
            code_gen = new DltGen();
            break;
            case LotteryParams.LOTID_PL5:
            code_gen = new Pl5Gen();
            break;
            case LotteryParams.LOTID_QXC:
            code_gen = new QxcGen();
            break;
            case LotteryParams.LOTID_QLC:
            code_gen = new QlcGen();
            break;
            case LotteryParams.LOTID_TC22X5:
            code_gen = new Tc22x5Gen();
            break;
            case LotteryParams.LOTID_FC3D:
            case LotteryParams.LOTID_PL3:
                code_gen = new Fc3dGen();
            break;
        }

        if (code_gen!=null) return code_gen.checkCodes(codes, result);
        return 0;
    }

    /**
     * Tickets are three digits 0-9 where repeats are allowed.
     */
    public static class Fc3dGen implements ICodesGen{
        @Override
        public int checkCodes(List<Byte> user, List<Byte> reward) {
            int ret=0;

            // Exact digits in exact order win level 1; otherwise the same digits in any order win
            // level 2 with a doubled digit (group 3) or level 3 with three distinct ones (group 6).
            if (user.equals(reward)) ret=1;
            else {
                // The distinct-digit counts must agree before any unordered match. For example,
                // user 1,1,2 against draw 2,1,1 gives two distinct digits on each side, and both
                // sort to 1,1,2, so the level is 2.
                HashSet<Byte> set_c = new HashSet<>(user);
                HashSet<Byte> set_r = new HashSet<>(reward);
                    if (set_c.size() == set_r.size()) {
                        if (set_c.size()<=2) {
                            Byte[] sorted_c = user.toArray(new Byte[0]);
                            Byte[] sorted_r = reward.toArray(new Byte[0]);
                            Arrays.sort(sorted_c);
                            Arrays.sort(sorted_r);
                            if (Arrays.equals(sorted_c, sorted_r)) ret=2;
                        }    // Group 3 -----
                        else if (set_c.size()==3) {
                            // With three distinct digits, equal sets mean the same digits in
                            // another order, so 1,2,3 against 3,1,2 gives level 3.
                            if (set_c.equals(set_r)) ret=3;
                        }    // Group 6 -----
                    }    // has the same size ---
            }

            return ret;
        }

        @Override
        public ArrayList<Byte> genCodes() {
            Random r=new Random();
            ArrayList<Byte> ret=new ArrayList<>();
            for(int i=0;i<3;i++){
                ret.add((byte)r.nextInt(10));
            }
            return ret;
        }

        @Override
        public List getRet() {
            // Indexed by the level from checkCodes: index 0 is no prize, 1 pays 490, 2 pays 160
            // and 3 pays 80.
            return Arrays.asList(0D, 490D, 160D, 80D);
        }
    }

    /**
     * Tickets hold seven basic numbers followed by a special number at index 7.
     */
    public static class QlcGen implements ICodesGen {
        Random r =new Random();
        @Override
        public int checkCodes(List<Byte> user, List<Byte> reward) {
            int nb = 0;
            int ns = 0;//special
            int ret = 0;

            // Counts how many of the user's first seven numbers occur anywhere among the draw's
            // first seven, so order is ignored.
            HashSet<Byte> setr = new HashSet<>(reward.subList(0,7));
            for (int i = 0; i<7; i++){
                if (setr.contains(user.get(i))) nb++;
            }
            ns = user.get(7) == reward.get(7) ? 1 : 0;
            // Seven basic matches give level 1 whatever the special number is. Below that, each
            // basic count splits on whether the special number matched, and fewer than four basic
            // matches give 0.
            if (nb == 7)ret = 1;
            else if (nb == 6 && ns == 1) ret = 2;
            else if (nb == 6) ret = 3;
            else if (nb == 5 && ns == 1) ret = 4;
            else if (nb == 5) ret = 5;
            else if (nb == 4 && ns == 1) ret = 6;
            else if (nb == 4) ret = 7;

            return ret;
        }

        @Override
        public ArrayList<Byte> genCodes() {
            // Draws eight distinct values from 1-30. Their order, including which one lands at
            // index 7 as the special number, comes from HashSet iteration and not from draw order.
            HashSet<Byte> zone1 = new HashSet<>();
            while (zone1.size() < 8) {
                zone1.add((byte) (r.nextInt(30) + 1));
            }
            return new ArrayList<Byte>(zone1);
        }

        @Override
        public List getRet() {
            return Arrays.asList(0D, 2500000D, 250000D, 2500D, 100D, 25D, 5D, 2.5D);
        }
    }

    /**
     * Tickets are five numbers from 1-22, and matches are counted without regard to position.
     */
    public static class Tc22x5Gen implements ICodesGen {
        Random r =new Random();
        @Override
        public int checkCodes(List<Byte> user, List<Byte> reward) {
            // Starting at 3 means exactly three matches keep level 3. Five matches give 1, four
            // give 2 and any other count gives 0.
            int i = 3;
            HashSet<Byte> setr = new HashSet<>(reward);
            int n=0;
            for (Byte cc : user){
                if (setr.contains(cc)) n++;
            }
            if (n == 5) i = 1;
            else if (n == 4) i = 2;
            else if (n != 3) i = 0;

            return i;
        }

        @Override
        public ArrayList<Byte> genCodes() {
            HashSet<Byte> zone1 = new HashSet<>();
            while (zone1.size() < 5) {
                zone1.add((byte) (r.nextInt(22) + 1));
            }
            return new ArrayList<Byte>(zone1);
        }

        @Override
        public List getRet() {
            return Arrays.asList(0D, 10000D, 25D, 2.5D);
        }
    }

    /**
     * Tickets are seven digits. The level follows the longest run of consecutive positions where
     * user and draw agree: all seven give 1 and a run of six gives 2, down to a run of two giving
     * 6.
     */
    public static class QxcGen implements ICodesGen {
        Random r =new Random();
        @Override
        public int checkCodes(List<Byte> user, List<Byte> reward) {
            int i = 0;
            if (user.equals(reward)) i = 1;
            else if (checkLxCodes(user, reward, 6)) i = 2;
            else if (checkLxCodes(user, reward, 5)) i = 3;
            else if (checkLxCodes(user, reward, 4)) i = 4;
            else if (checkLxCodes(user, reward, 3)) i = 5;
            else if (checkLxCodes(user, reward, 2)) i = 6;

            return i;
        }
        boolean checkLxCodes(List<Byte> user, List<Byte> reward, int n){
            boolean ret = false;

            // m is the number of windows of length n inside seven positions; n=6 gives m=2,
            // covering positions 0-5 and 1-6. Both lists need at least seven entries.
            int m = 7-n+1;
            for (int i=0; i<m; i++){
                List<Byte> subc = user.subList(i, i + n);
                List<Byte> subr = reward.subList(i, i + n);
                if (subc.equals(subr)) {
                    ret = true;
                    break;
                }
            }

            return ret;
        }

        @Override
        public ArrayList<Byte> genCodes() {
            // Seven independent digits 0-9, where repeats are allowed.
            ArrayList<Byte> ret=new ArrayList<>();
            for(int i=0;i<7;i++){
                ret.add((byte)r.nextInt(10));
            }
            return ret;
        }

        @Override
        public List getRet() {
            return Arrays.asList(0D, 2500000D, 2500000D, 900D, 150D, 10D, 2.5D);
        }
    }

    /**
     * Tickets are six red numbers from 1-33 at indexes 0-5 followed by one blue number from 1-16
     * at index 6.
     */
    public static class SsqGen implements ICodesGen {
        @Override
        public int checkCodes(List<Byte> user, List<Byte> reward) {
            int ret=0;
            int rr = 0; // red
            int rb=0;   // blue
            HashSet<Byte> br =new HashSet<>(reward.subList(0, 6));
            for(int i=0;i<6;i++){
                if(br.contains(user.get(i))) rr++;
            }
            rb=user.get(6) == reward.get(6)?1:0;
            // Red matches ignore order while blue must match at index 6. For example, four reds
            // plus the blue give level 4, and a blue match with fewer than three reds still gives
            // 6.
            if (rr==6 && rb==1) ret=1;
            else if (rr==6 && rb==0) ret=2;
            else if (rr==5 && rb==1) ret=3;
            else if ((rr==5 && rb==0) || (rr==4 && rb==1)) ret=4;
            else if ((rr==4 && rb==0) || (rr==3 && rb==1)) ret=5;
            else if (rb==1) ret=6;
            return ret;
        }

        @Override
        public ArrayList<Byte> genCodes() {
            Random r=new Random();
            ArrayList<Byte> ret=new ArrayList<>();
            HashSet<Byte> b=new HashSet<>();
            // Adding to a set discards duplicate draws, so the loop repeats until there are six
            // distinct reds.
            while (b.size()<6){
                b.add((byte)(r.nextInt(33)+1));
            }
            ret.addAll(b);
            ret.add((byte)(r.nextInt(16)+1));
            return ret;
        }

        @Override
        public List<Double> getRet() {
            return Arrays.asList(0D, 2500000D, 250000D, 1500D, 100D, 5D, 2.5D);
        }
    }

    /**
     * Tickets are five front numbers from 1-35 and then two back numbers from 1-12, and each zone
     * is matched by set membership on its own.
     */
    public static class DltGen implements ICodesGen{
        Random r = new Random();

        @Override
        public int checkCodes(List<Byte> user, List<Byte> reward) {
            int ret=0;

            int rr = 0; // red
            int rb=0;   // blue
            HashSet<Byte> br =new HashSet<>(reward.subList(0, 5));
            for(int i=0; i<5; i++){
                if(br.contains(user.get(i))) rr++;
            }
            HashSet<Byte> bb =new HashSet<>(reward.subList(5, 7));
            for(int i=5; i<7; i++){
                if(bb.contains(user.get(i))) rb++;
            }

            // Levels run from both zones fully matched down to 8. For example, two front and one
            // back match give 8, while one front and one back give 0.
            if (rr==5 && rb==2) ret=1;
            else if (rr==5 && rb==1) ret=2;
            else if (rr==5 && rb==0) ret=3;
            else if (rr==4 && rb==2) ret=4;
            else if (rr==4 && rb==1) ret=5;
            else if ((rr==4 && rb==0) || (rr==3 && rb==2)) ret=6;
            else if ((rr==3 && rb==1) || (rr==2 && rb==2)) ret=7;
            else if ((rr==3 && rb==0) || (rr==1 && rb==2) || (rr==2 && rb==1) || (rr==0 && rb==2)) ret=8;

            return ret;
        }

        @Override
        public ArrayList<Byte> genCodes() {
            // Both zones retry duplicate draws. The front five are placed before the back two,
            // which matches the index split in checkCodes.
            HashSet<Byte> zone1 = new HashSet<>();
            while (zone1.size() < 5) {
                zone1.add((byte) (r.nextInt(35) + 1));
            }

            HashSet<Byte> zone2 = new HashSet<>();
            while (zone2.size() < 2) {
                zone2.add((byte) (r.nextInt(12) + 1));
            }

            ArrayList<Byte> ret = new ArrayList<>(zone1);
            ret.addAll(zone2);
            return ret;
        }

        @Override
        public List getRet() {
            return Arrays.asList(0D, 2500000D, 100000D, 25000D, 1500D, 300D, 50D, 5D, 2.5D);
        }
    }

    /**
     * Tickets are five digits, and only an exact match in order wins level 1.
     */
    public static class Pl5Gen implements ICodesGen{
        Random r=new Random();
        @Override
        public int checkCodes(List<Byte> user, List<Byte> reward) {
            int i=0;
            if (user.equals(reward))  i=1;
            return i;
        }

        @Override
        public ArrayList<Byte> genCodes() {
            ArrayList<Byte> ret=new ArrayList<>();
            for(int i=0;i<5;i++){
                ret.add((byte)r.nextInt(10));
            }
            return ret;
        }

        @Override
        public List getRet() {
            // Index 1 is the only paying level, matching the single level checkCodes can return.
            return Arrays.asList(0D, 50000D);
        }
    }

    /**
     * checkCodes returns an index into the getRet payout list, and genCodes builds a ticket in the
     * layout that checkCodes expects.
     */
    interface ICodesGen {
        public int checkCodes(List<Byte> user, List<Byte> reward);
        public ArrayList<Byte> genCodes();
        public List getRet();
    }
}
