/*
 * Plain holder for one row of three entries. The constructor copies its twelve strings into twelve
 * fields, and each field has its own getter and setter, so a caller can read or change one value
 * without touching the other entries. Nothing is checked or converted, so null or empty strings
 * are stored and returned as given.
 */
package tr.brirovex.classes;

    /**
     * Holds three entries side by side, each an id, name, image and city string; the f_, s_ and t_
     * prefixes mark which entry a field belongs to.
     */
    public class ArkadasimBulRow {

        /**
         * Fields of the f_ entry. The s_ fields and t_image are declared after the constructor,
         * and the other t_ fields at the end of the class.
         */
        private String f_id,f_name,f_image,f_city;


        /**
         * Arguments come in groups of four per entry, f_ then s_ then t_, each ordered id, name,
         * image, city; swapping a group puts data on the wrong entry.
         */
        public ArkadasimBulRow(String f_id, String f_name, String f_image, String f_city,String s_id, String s_name, String s_image, String s_city,String t_id, String t_name, String t_image, String t_city) {

            // Each group of four lands only on its own prefix's fields. Inside a group the order
            // must be id, name, image, city: all twelve parameters are Strings, so the compiler
            // cannot catch a swap.
            this.f_id = f_id;
            this.f_name = f_name;
            this.f_image = f_image;
            this.f_city = f_city;

            this.s_id = s_id;
            this.s_name = s_name;
            this.s_image = s_image;
            this.s_city = s_city;

            this.t_id = t_id;
            this.t_name = t_name;
            this.t_image = t_image;
            this.t_city = t_city;
        }


        /**
         * Besides the four s_ fields, this line also declares t_image, which belongs to the third
         * entry.
         */
        private  String s_id,s_name,s_image,t_image,s_city;

        public String getF_name() {
            return f_name;
        }

        public void setF_name(String f_name) {
            this.f_name = f_name;
        }

        public String getF_image() {
            return f_image;
        }

        public void setF_image(String f_image) {
            this.f_image = f_image;
        }

        public String getF_city() {
            return f_city;
        }

        public void setF_city(String f_city) {
            this.f_city = f_city;
        }

        public String getF_id() {
            return f_id;
        }

        public void setF_id(String f_id) {
            this.f_id = f_id;
        }

        public String getS_name() {
            return s_name;
        }

        public void setS_name(String s_name) {
            this.s_name = s_name;
        }

        public String getS_image() {
            return s_image;
        }

        public void setS_image(String s_image) {
            this.s_image = s_image;
        }

        public String getS_city() {
            return s_city;
        }

        public void setS_city(String s_city) {
            this.s_city = s_city;
        }

        public String getS_id() {
            return s_id;
        }

        public void setS_id(String s_id) {
            this.s_id = s_id;
        }

        public String getT_name() {
            return t_name;
        }

        public void setT_name(String t_name) {
            this.t_name = t_name;
        }

        public String getT_image() {
            return t_image;
        }

        public void setT_image(String t_image) {
            this.t_image = t_image;
        }

        public String getT_city() {
            return t_city;
        }

        public void setT_city(String t_city) {
            this.t_city = t_city;
        }

        public String getT_id() {
            return t_id;
        }

        public void setT_id(String t_id) {
            this.t_id = t_id;
        }

        /**
         * The last three t_ fields; together with t_image above they make up the third entry.
         */
        private  String t_id,t_name,t_city;
}
